package com.renvevel.aiproforremote.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The cloud stand-in (stubs/cloud/CloudStub.java) in a child process on a free port of 127.0.0.1,
 * with its own folder; and a way to wait on the main looper for what the app does in the
 * background.
 */
final class StubCloud {
	final File dir;
	final int port;
	private Process process;

	private StubCloud(File dir, int port) {
		this.dir = dir;
		this.port = port;
	}

	/** accounts: "account password name" lines. */
	static StubCloud start(String... accounts) throws Exception {
		File dir = Files.createTempDirectory("cloud").toFile();
		Files.write(new File(dir, "accounts.txt").toPath(), Arrays.asList(accounts));
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		StubCloud cloud = new StubCloud(dir, port);
		cloud.process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/cloud/CloudStub.java",
				dir.getAbsolutePath(), String.valueOf(port)).redirectErrorStream(true)
				.redirectOutput(new File(dir, "stub.log")).start();
		long end = System.currentTimeMillis() + 60000;
		while (!new String(Files.readAllBytes(new File(dir, "stub.log").toPath()), "UTF-8").contains("CloudStub on")) {
			if (!cloud.process.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("cloud stand-in did not start");
			}
			Thread.sleep(100);
		}
		return cloud;
	}

	String address() {
		return "127.0.0.1:" + port;
	}

	void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}

	/** Runs the main looper until cond holds (10 s at most). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
