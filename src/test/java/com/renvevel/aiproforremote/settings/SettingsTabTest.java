/*
 * Hosts MainFragmentFactory.getFunctionItem(2) in a bare FragmentActivity and tests each camera
 * setting against StubCamera. Each setting is read when the tab opens, changed by clicks, written
 * to the camera, and read back on a fresh open. openSettings is the entry point for most tests. It
 * commits the fragment and waits until every widget in WIDGETS has a checked-change listener and
 * the exposure seek bar shows the expected value. Clicks made before that point would find no
 * listener. Dialogs are confirmed by clicking the view whose text is the confirm string. tearDown
 * resets the static flags the tests change before stopping the camera.
 */
package com.renvevel.aiproforremote.settings;

import static com.renvevel.aiproforremote.settings.StubCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.SDStatus;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.factory.MainFragmentFactory;
import com.renvevel.aiproforremote.function.SharedPreferencesDeal;
import com.renvevel.aiproforremote.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** The settings tab (MainAct's fragment 2) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	/**
	 * The three check boxes and six radio groups whose listeners openSettings waits for. A widget
	 * left out here would not be waited on, so a test could click it before its listener exists
	 * and the change would never reach the camera.
	 */
	private static final int[] WIDGETS = { R.id.cb_sound, R.id.cb_upsidedown, R.id.cb_motion_detection,
			R.id.rg_videoRes, R.id.rg_recordTime, R.id.rg_gsensor, R.id.rg_lcdPowerSave, R.id.rg_dateStamp,
			R.id.rg_dateFormat };

	private StubCamera cam;
	/**
	 * Kept so tests can inspect the activities the tab starts, through shadowOf(host).
	 */
	private FragmentActivity host;

	@Before
	public void setUp() {
		Application.DVR_IP = "127.0.0.1";
	}

	@After
	public void tearDown() throws Exception {
		// The SD-card and factory-reset tests change these statics; resetting them keeps their
		// values out of the next test.
		StorageUtils.isUseSDCard = false;
		Application.mRecordStatus = "";
		if (cam != null) {
			cam.stop();
		}
	}

	/** Opens the tab and waits until every setting has been read (its listener is then attached). */
	private View openSettings(int ev) throws Exception {
		// Builds a new host each time, so a second call reads every setting from the camera again;
		// the read-back steps rely on this.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, MainFragmentFactory.getFunctionItem(2)).commitNow();
		View v = host.findViewById(R.id.rg_videoRes).getRootView();
		waitFor(() -> {
			for (int id : WIDGETS) {
				// Reads the private listener field by reflection; null means the widget has not
				// been bound yet.
				if (ReflectionHelpers.getField(v.findViewById(id), "mOnCheckedChangeListener") == null) {
					return false;
				}
			}
			// ev is the progress expected once the exposure value is loaded: 6 with the default
			// camera, 9 after eachSettingIsReadChangedAndReadBack has changed it.
			return ((SeekBar) v.findViewById(R.id.ExposureseekBar1)).getProgress() == ev;
		});
		return v;
	}

	private static boolean checked(View v, int id) {
		return ((CheckBox) v.findViewById(id)).isChecked();
	}

	private static int radio(View v, int group) {
		return ((RadioGroup) v.findViewById(group)).getCheckedRadioButtonId();
	}

	/**
	 * Walks the view tree depth first and clicks every TextView whose text equals text exactly;
	 * contentEquals also matches styled CharSequence text.
	 */
	private static void clickText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	private static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails at once if no dialog is showing instead of clicking nothing.
		assertTrue(dialog.isShowing());
		clickText(dialog.getWindow().getDecorView(), Application.getAppString(R.string.confirm));
	}

	@Test
	public void aFirmwareReplyWithoutTheVersionLoadsNoSetting() throws Exception {
		// A camera that answers every query with its error text.
		HttpServer camera = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicInteger asked = new AtomicInteger();
		camera.createContext("/", ex -> {
			byte[] reply = "709\n?".getBytes("UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
			asked.incrementAndGet();
		});
		camera.start();
		try {
			Application.DVR_IP = "127.0.0.1:" + camera.getAddress().getPort();
			host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, MainFragmentFactory.getFunctionItem(2)).commitNow();
			// Waits for the first query, then gives the app's background threads 500 ms to handle
			// more replies. waitFor(() -> true) idles the main looper once more so that any
			// callbacks they posted run before the check.
			waitFor(() -> asked.get() > 0);
			Thread.sleep(500);
			waitFor(() -> true);
			// A null listener on cb_sound shows the settings were never bound.
			assertNull(ReflectionHelpers.getField(host.findViewById(R.id.cb_sound), "mOnCheckedChangeListener"));
		} finally {
			camera.stop(0);
		}
	}

	@Test
	public void eachSettingIsReadChangedAndReadBack() throws Exception {
		cam = StubCamera.start(null);
		// Set before the tab opens, so rg_dateStamp_D is the expected starting choice.
		cam.set("DateStamp", "DATE");
		View v = openSettings(6);
		assertFalse(checked(v, R.id.cb_sound));
		assertFalse(checked(v, R.id.cb_upsidedown));
		assertFalse(checked(v, R.id.cb_motion_detection));
		assertEquals(R.id.rb_videores80, radio(v, R.id.rg_videoRes));
		assertEquals(R.id.rb2, radio(v, R.id.rg_recordTime));
		assertEquals(R.id.rb_gsensor2, radio(v, R.id.rg_gsensor));
		assertEquals(R.id.rg_lcdPowerSave_1, radio(v, R.id.rg_lcdPowerSave));
		assertEquals(R.id.rg_dateStamp_D, radio(v, R.id.rg_dateStamp));
		assertEquals(R.id.rg_dateFormat_YMD, radio(v, R.id.rg_dateFormat));

		// Each click flips one check box or picks a different button in one group, covering all
		// nine widgets.
		for (int id : new int[] { R.id.cb_sound, R.id.cb_upsidedown, R.id.cb_motion_detection,
				R.id.rb_videores7260, R.id.rb3, R.id.rb_gsensor1, R.id.rg_lcdPowerSave_30,
				R.id.rg_dateStamp_DandV, R.id.rg_dateFormat_DMY }) {
			v.findViewById(id).performClick();
		}
		SeekBar ev = v.findViewById(R.id.ExposureseekBar1);
		ev.setProgress(9);
		// setProgress alone does not end a drag, so the test calls onStopTrackingTouch itself, as
		// a finger release would. Progress 9 is expected to reach the camera as "EVP100".
		shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
		// One combined condition, so the order in which the app writes the settings does not
		// matter.
		waitFor(() -> cam.get("SoundRecord").equals("OFF") && cam.get("Upsidedown").equals("Upsidedown")
				&& cam.get("MTD").equals("HIGH") && cam.get("VideoRes").equals("720P60")
				&& cam.get("LoopingVideo").equals("5MIN") && cam.get("GSensor").equals("LEVEL4")
				&& cam.get("LCDPower").equals("30SEC") && cam.get("DateStamp").equals("DATE+Logo")
				&& cam.get("DateFormat").equals("DMY") && cam.get("EV").equals("EVP100"));

		v = openSettings(9);
		assertTrue(checked(v, R.id.cb_sound));
		assertTrue(checked(v, R.id.cb_upsidedown));
		assertTrue(checked(v, R.id.cb_motion_detection));
		assertEquals(R.id.rb_videores7260, radio(v, R.id.rg_videoRes));
		assertEquals(R.id.rb3, radio(v, R.id.rg_recordTime));
		assertEquals(R.id.rb_gsensor1, radio(v, R.id.rg_gsensor));
		assertEquals(R.id.rg_lcdPowerSave_30, radio(v, R.id.rg_lcdPowerSave));
		assertEquals(R.id.rg_dateStamp_DandV, radio(v, R.id.rg_dateStamp));
		assertEquals(R.id.rg_dateFormat_DMY, radio(v, R.id.rg_dateFormat));
	}

	@Test
	public void renvevelCameraMutesThroughMuteStatusAndHidesItsMissingOptions() throws Exception {
		// This firmware string is passed to the StubCamera process as -Ddvr.fw.
		cam = StubCamera.start("RR530.V1.0");
		View v = openSettings(6);
		assertFalse(checked(v, R.id.cb_sound));
		v.findViewById(R.id.cb_sound).performClick();
		// Checking sound here is expected to set MuteStatus to ON, and the reopened tab shows the
		// box checked.
		waitFor(() -> cam.get("MuteStatus").equals("ON"));

		v = openSettings(6);
		assertTrue(checked(v, R.id.cb_sound));
		assertEquals(View.GONE, v.findViewById(R.id.rl_upsidedown).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.rb_videores1440).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.rg_dateFormat_F).getVisibility());
	}

	@Test
	public void factoryResetStopsRecordingThenResetsTheCamera() throws Exception {
		cam = StubCamera.start(null);
		// Set away from "1080P30" so that the reset's effect on the camera can be seen.
		cam.set("VideoRes", "720P60");
		View v = openSettings(6);
		// Makes sure the app has seen the camera recording before the reset is pressed.
		waitFor(() -> "Recording".equals(Application.mRecordStatus));
		v.findViewById(R.id.rl_reset).performClick();
		confirmDialog();
		waitFor(() -> cam.get("VideoRes").equals("1080P30"));
		assertEquals(1, new File(cam.dir, "Normal").list().length);
		waitFor(() -> Application.getAppString(R.string.message_setting_succeed)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void formatEmptiesTheCard() throws Exception {
		cam = StubCamera.start(null);
		// createNewFile does not create parent folders, so this relies on StubCamera having a
		// Photo folder in cam.dir.
		new File(cam.dir, "Photo/A.JPG").createNewFile();
		View v = openSettings(6);
		v.findViewById(R.id.bt_format).performClick();
		confirmDialog();
		waitFor(() -> new File(cam.dir, "Photo").list().length == 0);
	}

	@Test
	public void sdStatusOpensWhenTheCameraHasACard() throws Exception {
		cam = StubCamera.start(null);
		View v = openSettings(6);
		v.findViewById(R.id.bt_SDManager).performClick();
		// A one-element array lets the lambda store the intent it found.
		Intent[] next = new Intent[1];
		// getNextStartedActivity also removes the intent it returns, which is why the final check
		// expects null after the second click.
		waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(SDStatus.class.getName(), next[0].getComponent().getClassName());
		SDStatus status = Robolectric.buildActivity(SDStatus.class, next[0]).setup().get();
		TextView text = status.findViewById(R.id.tv_sdStatus);
		waitFor(() -> text.getText().toString().equals("SD card: Normal"));

		// With no card reported, the second click is expected to show a toast and start nothing.
		cam.set("SDIsExist", "false");
		v.findViewById(R.id.bt_SDManager).performClick();
		waitFor(() -> Application.getAppString(R.string.tip_check_sd_failure)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void sdCardRowStaysHiddenWithoutACardAndItsBoxSendsDownloadsToTheCard() throws Exception {
		cam = StubCamera.start(null);
		View v = openSettings(6);
		assertEquals(View.GONE, v.findViewById(R.id.rl_sdcard).getVisibility());
		assertFalse(checked(v, R.id.cb_sdcard));
		// Robolectric performs the click although the row is GONE. The choice is expected in both
		// the stored preference and the static flag that tearDown resets.
		v.findViewById(R.id.cb_sdcard).performClick();
		assertTrue(SharedPreferencesDeal.getInstance().getKeyValue("isUseSDCard", false));
		assertTrue(StorageUtils.isUseSDCard);
	}
}
