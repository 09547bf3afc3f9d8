package com.renvevel.aiproforremote.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The camera stand-in (stubs/dvr/DvrStub.java) in a child process on 127.0.0.1:80, with its own
 * folder; and a way to wait on the main looper for what the app does in the background.
 */
final class StubCamera {

	final File dir;
	private Process process;

	private StubCamera(File dir) {
		this.dir = dir;
	}

	/** firmware null: the stand-in's default (not a Renvevel camera). */
	static StubCamera start(String firmware) throws Exception {
		StubCamera cam = new StubCamera(Files.createTempDirectory("dvr").toFile());
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		if (firmware != null) {
			cmd.add("-Ddvr.fw=" + firmware);
		}
		cmd.add("stubs/dvr/DvrStub.java");
		cmd.add(cam.dir.getAbsolutePath());
		long end = System.currentTimeMillis() + 300000;
		// Another run may hold the ports for a while: start again until this one serves them.
		while (true) {
			cam.process = new ProcessBuilder(cmd).redirectErrorStream(true)
					.redirectOutput(new File(cam.dir, "stub.log")).start();
			while (cam.process.isAlive() && !cam.log().contains("DvrStub: HTTP on")) {
				Thread.sleep(100);
			}
			if (cam.process.isAlive() && !cam.log().contains("JSON channels not started")) {
				return cam;
			}
			cam.process.destroy();
			cam.process.waitFor();
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("camera stand-in did not start");
			}
			Thread.sleep(500);
		}
	}

	/** The stand-in tells here when its servers are up, or that a port was taken. */
	private String log() throws Exception {
		return new String(Files.readAllBytes(new File(dir, "stub.log").toPath()), "UTF-8");
	}

	/** Ends the stand-in and removes its folder. */
	void stop() throws Exception {
		process.destroy();
		process.waitFor();
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/** The value the camera keeps for a menu property. */
	String get(String property) throws Exception {
		String reply = http("action=get&property=Camera.Menu." + property);
		return reply.substring(reply.indexOf('=') + 1).trim();
	}

	void set(String property, String value) throws Exception {
		http("action=set&property=" + property + "&value=" + URLEncoder.encode(value, "UTF-8"));
	}

	private static String http(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/cgi-bin/Config.cgi?" + query)
				.openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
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
