package com.renvevel.aiproforremote.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.VideoVLCPlayer;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;
import com.renvevel.aiproforremote.function.SharedPreferencesDeal;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The player (CloudLivePayerAct): phone and camera videos through the renderer's stand-in
 * (stubs/libvlc), and live view with the camera stand-in (stubs/dvr) on 127.0.0.1:80.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Folder the camera process serves; its Photo, Event and Normal subfolders are counted before
	 * and after camera commands.
	 */
	private static File cam;
	/**
	 * Camera server process shared by all tests of the class and ended in stopCamera.
	 */
	private static Process dvr;
	/**
	 * New temp folder for each test's phone-side MP4 files.
	 */
	private File dir;
	/**
	 * Activity under test, set by open().
	 */
	private CloudLivePayerAct act;

	/** The camera stand-in on 127.0.0.1:80 with its files in cam. */
	@BeforeClass
	public static void startCamera() throws Exception {
		cam = Files.createTempDirectory("dvr").toFile();
		File log = new File(cam, "stub.log");
		// Deadline 90 s after the first attempt for the port to become servable.
		long end = System.currentTimeMillis() + 90000;
		// another run may still hold the port: start again until this one serves it
		while (true) {
			dvr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/dvr/DvrStub.java",
					cam.getPath()).redirectErrorStream(true).redirectOutput(log).start();
			// Polls the process log until it reports "HTTP on" or the process exits.
			while (dvr.isAlive() && !new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("HTTP on")) {
				Thread.sleep(100);
			}
			// A live process is serving; one that exited is retried after 500 ms until the
			// deadline passes.
			if (dvr.isAlive()) {
				return;
			}
			assertTrue("camera stand-in did not start", System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
	}

	@AfterClass
	public static void stopCamera() throws Exception {
		dvr.destroy();
		// Waiting for exit means the process no longer holds port 80 when the class finishes.
		dvr.waitFor();
	}

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("player").toFile();
		// The activity reads these statics, so each test starts with the camera on localhost, an
		// empty record status, no lock on either screen and a 120 s lock countdown.
		Application.DVR_IP = "127.0.0.1";
		Application.CLOUD_ADDRESS = "127.0.0.1:8090";
		Application.mRecordStatus = "";
		StreamPlayerFragment.isLocking = false;
		StreamPlayerFragment.iProgress = 120;
		VideoVLCPlayer.isLocking = false;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void phoneVideoPlaysToItsEnd() throws Exception {
		// A 3000 ms mvhd duration makes the total read 00:03; the path is also the only playlist
		// entry.
		File a = mp4(dir, "a.MP4", 3000);
		open(a.getPath(), "a.MP4", false, a.getPath());
		assertEquals("a.MP4", text(act.mBaseVideoPlayerBar, R.id.videoplayerbar_tv_title));
		// The loading indicator is up right after creation, before the renderer answers.
		assertEquals(View.VISIBLE, view(R.id.PB_loading).getVisibility());
		playToEnd("00:03");
	}

	@Test
	public void cameraVideoPlaysOverHttpToItsEnd() throws Exception {
		mp4(new File(cam, "Normal"), "CLIP1.MP4", 2000);
		open("http://" + Application.DVR_IP + "/SD/Normal/CLIP1.MP4", "/SD/Normal/CLIP1.MP4", false);
		playToEnd("00:02");
	}

	@Test
	public void pauseAndPlay() throws Exception {
		File a = mp4(dir, "a.MP4", 10000);
		open(a.getPath(), "a.MP4", false);
		waitUntil(() -> view(R.id.PB_loading).getVisibility() == View.GONE);
		// After 1.1 s of playing, a pause must freeze the current time for 2 s, and resuming from
		// 00:01 for 2 s more reads 00:03.
		idle(1100);
		view(R.id.iv_plaOrPause2).performClick();
		String at = text(R.id.tv_time_current);
		idle(2000);
		assertEquals(at, text(R.id.tv_time_current));
		view(R.id.iv_plaOrPause2).performClick();
		idle(2000);
		assertEquals("00:03", text(R.id.tv_time_current));
	}

	@Test
	public void nextAndPreviousWalkTheList() throws Exception {
		File a = mp4(dir, "a.MP4", 3000), b = mp4(dir, "b.MP4", 5000);
		open(a.getPath(), "a.MP4", false, a.getPath(), b.getPath());
		waitUntil(() -> text(R.id.tv_time_total).equals("00:03"));
		view(R.id.iv_pre).performClick(); // first of the list: stays
		assertEquals("a.MP4", text(act.mBaseVideoPlayerBar, R.id.videoplayerbar_tv_title));
		view(R.id.iv_next).performClick();
		assertEquals("b.MP4", text(act.mBaseVideoPlayerBar, R.id.videoplayerbar_tv_title));
		// Waiting for b's 00:05 total confirms it loaded before stepping back.
		waitUntil(() -> text(R.id.tv_time_total).equals("00:05"));
		view(R.id.iv_pre).performClick();
		assertEquals("a.MP4", text(act.mBaseVideoPlayerBar, R.id.videoplayerbar_tv_title));
		waitUntil(() -> text(R.id.tv_time_total).equals("00:03"));
	}

	@Test
	public void draggingTheBarSeeks() throws Exception {
		File a = mp4(dir, "a.MP4", 20000);
		open(a.getPath(), "a.MP4", false);
		waitUntil(() -> view(R.id.PB_loading).getVisibility() == View.GONE);
		SeekBar bar = (SeekBar) view(R.id.sb_time);
		// The bar counts milliseconds: its max equals the 20000 ms duration.
		assertEquals(20000, bar.getMax());
		// Called as a user drag (fromUser true): 12000 shows 00:12 at once, and 1.3 s of playback
		// later the time reads 00:13 with progress at least 13000.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 12000, true);
		assertEquals("00:12", text(R.id.tv_time_current));
		idle(1300);
		assertEquals("00:13", text(R.id.tv_time_current));
		assertTrue(bar.getProgress() >= 13000);
	}

	@Test
	public void liveShowsTheBarOfItsFirmware() throws Exception {
		// With isRenvevelDVR true the live screen shows rl_live and hides both the other live bar
		// and the playback controls.
		SharedPreferencesDeal.getInstance().setKeyValue("isRenvevelDVR", true);
		openLive();
		assertEquals(View.VISIBLE, view(R.id.rl_live).getVisibility());
		assertEquals(View.GONE, view(R.id.rl_vlc_xiongfeng).getVisibility());
		assertEquals(View.GONE, view(R.id.rl_control).getVisibility());
	}

	@Test
	public void liveButtonsReachTheCamera() throws Exception {
		// Counts taken before any command so each step can check for exactly one new file.
		int photos = new File(cam, "Photo").list().length, events = new File(cam, "Event").list().length,
				clips = new File(cam, "Normal").list().length;
		SharedPreferencesDeal.getInstance().setKeyValue("isRenvevelDVR", false);
		onCameraWifi();
		openLive();
		assertEquals(View.VISIBLE, view(R.id.rl_vlc_xiongfeng).getVisibility());
		assertEquals(View.GONE, view(R.id.rl_live).getVisibility());
		View camera = view(R.id.ib_xf_vlc_camera), record = view(R.id.ib_xf_vlc_video),
				lock = view(R.id.ib_xf_vlc_lock);
		// Lock is only checked once the activity has read Recording from the camera and one more
		// second of looper clock has passed.
		waitUntil(() -> Application.mRecordStatus.equals("Recording"));
		idle(1000);
		assertTrue(lock.isEnabled());

		// snapshot: the buttons wait for its broadcast
		camera.performClick();
		assertFalse(camera.isEnabled());
		waitUntil(camera::isEnabled);
		assertEquals(photos + 1, new File(cam, "Photo").list().length);

		// lock: the clip goes to Event and the 120 s countdown runs
		lock.performClick();
		waitUntil(() -> view(R.id.tv_vlc_progress).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lock.getVisibility());
		assertEquals(events + 1, new File(cam, "Event").list().length);
		idle(2000);
		// The 120 s countdown the lock starts, minus 2 s of looper clock.
		assertEquals("118s", text(R.id.tv_vlc_progress));

		// record: stops the camera, which ends the countdown; the state checks at 1-4 s set the buttons
		record.performClick();
		assertFalse(record.isEnabled());
		// Stopping the recording ends the countdown, seen as the lock button returning and the
		// progress text hiding.
		waitUntil(() -> lock.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.tv_vlc_progress).getVisibility());
		idle(1000);
		waitUntil(() -> Application.mRecordStatus.equals("Standby"));
		idle(1000);
		assertTrue(record.isEnabled());
		// In Standby the record button is enabled again and lock disabled; the stop also left one
		// more clip in Normal.
		assertFalse(lock.isEnabled());
		assertEquals(clips + 1, new File(cam, "Normal").list().length);
	}

	@Test
	public void touchTogglesTheBarsAndExitLeaves() throws Exception {
		File a = mp4(dir, "a.MP4", 60000);
		open(a.getPath(), "a.MP4", false);
		View top = act.mBaseVideoPlayerBar, control = view(R.id.rl_control);
		touch();
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, control.getVisibility());
		touch();
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, control.getVisibility());
		idle(6000); // shown bars hide again by themselves
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, control.getVisibility());
		act.mBaseVideoPlayerBar.findViewById(R.id.videoplayerbar_imagebtn_exit).performClick();
		assertTrue(act.isFinishing());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void lockHeldByBothScreensStillCountsDown() throws Exception {
		// The lock state is set on the fragment and the lock-success broadcast is sent directly;
		// the countdown must still start at 120 and fall one per second, so 3 s gives 117s.
		SharedPreferencesDeal.getInstance().setKeyValue("isRenvevelDVR", false);
		openLive();
		// the camera tab stays registered under the player and takes the same lock
		StreamPlayerFragment.isLocking = true;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("VIDEO_LOCK_SUCCESS"));
		idle(0);
		assertEquals("120s", text(R.id.tv_vlc_progress));
		idle(3000);
		assertEquals("117s", text(R.id.tv_vlc_progress));
	}

	// ------------------------------------------------------------------ helpers

	private void playToEnd(String total) throws Exception {
		// Shared end-of-play check: the total matches, the button shows the stop image while
		// playing and the time advances 1 s per second.
		waitUntil(() -> view(R.id.PB_loading).getVisibility() == View.GONE);
		assertEquals(total, text(R.id.tv_time_total));
		assertEquals(R.drawable.selector_devicefunctionbar_imagebtn_stop, backgroundRes(R.id.iv_plaOrPause2));
		idle(1100);
		assertEquals("00:01", text(R.id.tv_time_current));
		assertNotEquals(0, ((SeekBar) view(R.id.sb_time)).getProgress());
		// 5 s more is past the end of every clip this is used with (2 s and 3 s), so the screen
		// must be in its finished state.
		idle(5000);
		// finishStatus: the play button is back, the time and bar at the start
		assertEquals(R.drawable.selector_devicefunctionbar_imagebtn_play, backgroundRes(R.id.iv_plaOrPause2));
		assertEquals("00:00", text(R.id.tv_time_current));
		assertFalse(view(R.id.sb_time).isEnabled());
	}

	private void open(String url, String name, boolean live, String... all) {
		// The extra keys are the ones the activity reads; the playlist extra is left out when no
		// paths are given.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CloudLivePayerAct.class)
				.putExtra("intent-extra_playurl", url)
				.putExtra("intent-extra_playfilename", name)
				.putExtra("intent-extra_islive", live);
		if (all.length > 0) {
			i.putStringArrayListExtra("intent-extra_playurl_all", new ArrayList<>(Arrays.asList(all)));
		}
		act = Robolectric.buildActivity(CloudLivePayerAct.class, i).setup().get();
	}

	private void openLive() {
		// Live mode uses the camera's RTSP URL on the same address the camera server listens on.
		open("rtsp://" + Application.DVR_IP + "/liveRTSP/v1", "Camera", true);
	}

	/** The phone on the camera's Wi-Fi: the gateway is the camera. */
	private void onCameraWifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f; // 127.0.0.1, little-endian as Android keeps it
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/** A tiny MP4: an ftyp box and a moov holding only its mvhd (timescale 1000). */
	private static File mp4(File folder, String name, int ms) throws Exception {
		folder.mkdirs();
		File f = new File(folder, name);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			out.writeInt(16);
			out.writeBytes("ftypisom");
			out.writeInt(0);
			out.writeInt(8 + 108);
			out.writeBytes("moov");
			out.writeInt(108);
			out.writeBytes("mvhd");
			out.writeInt(0); // version, flags
			out.writeInt(0); // creation
			out.writeInt(0); // modification
			out.writeInt(1000); // timescale
			out.writeInt(ms); // duration
			out.writeInt(0x00010000); // rate
			out.writeShort(0x0100); // volume
			out.write(new byte[10 + 36 + 24]); // reserved, matrix, pre-defined
			out.writeInt(2); // next track
		}
		return f;
	}

	private void touch() {
		// A single ACTION_UP at (10,10) stamped with the current uptime and sent straight to the
		// activity; each call toggles both bars.
		long t = SystemClock.uptimeMillis();
		act.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private View view(int id) {
		return act.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private int backgroundRes(int id) {
		// The resource the background drawable was created from, compared with the play and stop
		// selectors.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	/** Runs the main looper's clock forward by ms. */
	private static void idle(long ms) {
		// No real time passes here, so answers from background threads may not have arrived yet.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs the main looper until cond holds, 10 ms of its clock a step; the renderer and the camera
	 * answer in background threads.
	 */
	private static void waitUntil(Callable<Boolean> cond) throws Exception {
		// Real-time limit of 15 s; each step runs due tasks and checks, then moves the looper
		// clock 10 ms and sleeps 10 ms of real time so background threads can post their results.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			idle(10);
			Thread.sleep(10);
		}
	}
}
