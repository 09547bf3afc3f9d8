/*
 * Drives the settings sub-screens (camera time, camera Wi-Fi, help, about) under Robolectric,
 * mostly against a StubCamera child process reached on 127.0.0.1. setUp points Application.DVR_IP
 * at the loopback address before any activity is built. Each camera test starts its own StubCamera
 * into cam so that tearDown can stop it. Background work is awaited with StubCamera.waitFor, which
 * idles the main looper and polls a condition for up to 10 s. What the camera received is read
 * back with cam.get, an HTTP query for a Camera.Menu property.
 */
package com.renvevel.aiproforremote.settings;

import static com.renvevel.aiproforremote.settings.StubCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvevel.aiproforremote.activity.AboutAct;
import com.renvevel.aiproforremote.activity.AdjustTime;
import com.renvevel.aiproforremote.activity.DeviceSettingAct;
import com.renvevel.aiproforremote.activity.HelpAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.manager.CommandSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The screens the settings tab opens: camera time, camera Wi-Fi, help and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Stays null in tests that need no camera, such as the help test; JUnit 4 builds a fresh
	 * instance for every test, so no value carries over from an earlier test.
	 */
	private StubCamera cam;

	@Before
	public void setUp() {
		Application.DVR_IP = "127.0.0.1";
	}

	@After
	public void tearDown() throws Exception {
		// Needed because helpOpensTheAnswerOfEachQuestion never starts a camera.
		if (cam != null) {
			cam.stop();
		}
	}

	@Test
	public void adjustTimeSendsThePhoneTimeOrThePickedTime() throws Exception {
		// A null firmware keeps StubCamera's default firmware.
		cam = StubCamera.start(null);
		AdjustTime act = Robolectric.buildActivity(AdjustTime.class).setup().get();
		act.findViewById(R.id.rl_auto).performClick();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1; on 6 May 2021 this gives "2021$5$6$". Only
		// this date prefix is compared, so the check does not depend on the minute at which the
		// camera got the value.
		String today = now.get(Calendar.YEAR) + "$" + (now.get(Calendar.MONTH) + 1) + "$"
				+ now.get(Calendar.DAY_OF_MONTH) + "$";
		waitFor(() -> cam.get("TimeSettings").startsWith(today));

		((DatePicker) act.findViewById(R.id.datePicker1)).updateDate(2021, 4, 6);
		TimePicker time = act.findViewById(R.id.timePicker1);
		time.setHour(7);
		time.setMinute(8);
		act.findViewById(R.id.bt_handset).performClick();
		// Hour and minute are expected unpadded, as "7$8$", after the date.
		waitFor(() -> cam.get("TimeSettings").equals("2021$5$6$7$8$"));
	}

	/**
	 * Returns only after both fields show the values the default StubCamera serves. Callers
	 * therefore start from input that passes every check, with the confirm button enabled.
	 */
	private DeviceSettingAct openWifi() throws Exception {
		DeviceSettingAct act = Robolectric.buildActivity(DeviceSettingAct.class).setup().get();
		EditText ssid = act.findViewById(R.id.act_devicesetting_et_newwifissid);
		EditText key = act.findViewById(R.id.act_devicesetting_et_newwifipassword);
		waitFor(() -> ssid.getText().toString().equals("Renvevel_DVR")
				&& key.getText().toString().equals("1234567890"));
		return act;
	}

	@Test
	public void wifiLoadsThenSendsTheNewNameAndKeyAndReactivates() throws Exception {
		cam = StubCamera.start(null);
		DeviceSettingAct act = openWifi();
		((EditText) act.findViewById(R.id.act_devicesetting_et_newwifissid)).setText("Renvevel_Car");
		((EditText) act.findViewById(R.id.act_devicesetting_et_newwifipassword)).setText("abcd1234");
		Button confirm = act.findViewById(R.id.act_devicesetting_btn_confirm);
		assertTrue(confirm.isEnabled());
		confirm.performClick();
		// The activity is expected to close itself once the new name and key are sent. The values
		// are then read back from the camera itself, not from the fields.
		waitFor(act::isFinishing);
		assertEquals("Renvevel_Car", cam.get("Net.WIFI_AP.SSID"));
		assertEquals("abcd1234", cam.get("Net.WIFI_AP.CryptoKey"));
		assertEquals(Application.getAppString(R.string.tip_wifi_change_succeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiInputIsChecked() throws Exception {
		cam = StubCamera.start(null);
		DeviceSettingAct act = openWifi();
		EditText ssid = act.findViewById(R.id.act_devicesetting_et_newwifissid);
		EditText key = act.findViewById(R.id.act_devicesetting_et_newwifipassword);
		Button confirm = act.findViewById(R.id.act_devicesetting_btn_confirm);
		// Each row is {field, bad text, id of the expected error}. For length, the SSID row has 28
		// characters, and the key rows have 6 and 17, against the valid 8-character "abcd1234".
		Object[][] cases = { { ssid, "", R.string.tip_error_no_ssid },
				{ ssid, "cam!era", R.string.tip_error_ssid_special },
				{ ssid, "Renvevel_0123456789abcdefghi", R.string.tip_error_ssid_too_long },
				{ key, "", R.string.tip_error_no_key },
				{ key, "abcd 1234", R.string.tip_error_key_special },
				{ key, "abc123", R.string.tip_error_key_too_short },
				{ key, "0123456789abcdefg", R.string.tip_error_key_too_long } };
		for (Object[] c : cases) {
			EditText field = (EditText) c[0];
			// The valid text is kept so each row can restore it. Otherwise the next row would
			// start with one field already bad and confirm would stay disabled for the wrong
			// reason.
			String good = field.getText().toString();
			field.setText((String) c[1]);
			// getError returns a CharSequence; String.valueOf turns a missing error into "null",
			// so that case fails the comparison instead of throwing.
			assertEquals(Application.getAppString((Integer) c[2]), String.valueOf(field.getError()));
			assertFalse(confirm.isEnabled());
			field.setText(good);
			assertEquals(null, field.getError());
			assertTrue(confirm.isEnabled());
		}
	}

	@Test
	public void wifiFieldButtonsSendOverTheJsonSessionOnlyWhenItIsUp() throws Exception {
		cam = StubCamera.start(null);
		DeviceSettingAct act = openWifi();
		EditText ssid = act.findViewById(R.id.act_devicesetting_et_newwifissid);
		Button ssidButton = act.findViewById(R.id.act_devicesetting_btn_newwifissid);
		TextView tip = act.findViewById(R.id.autohidetip_layout_tv_tip);
		assertTrue(ssidButton.isEnabled());
		ssidButton.performClick();
		// The first click has no JSON session yet, so only the not-linked tip is expected and
		// nothing is sent.
		assertEquals(Application.getAppString(R.string.tip_device_not_link), tip.getText().toString());

		CommandSocket.getInstance().connect();
		try {
			// connect returns before the session is up, so the test waits on DeviceLinkState
			// before clicking again.
			waitFor(() -> DeviceLinkState.getInstance().getSessionState());
			ssid.setText("Renvevel_Car");
			ssidButton.performClick();
			assertEquals(Application.getAppString(R.string.tip_wifi_ssid_changeinig), tip.getText().toString());
			// The SSID field is expected to be locked while the change is in flight.
			assertFalse(ssid.isEnabled());
			waitFor(() -> tip.getText().toString()
					.equals(Application.getAppString(R.string.tip_wifi_password_change_success)));
			assertEquals("Renvevel_Car", cam.get("Net.WIFI_AP.SSID"));
		} finally {
			// Disconnects and waits for the session flag to drop, so the DeviceLinkState singleton
			// does not carry a live session into later tests.
			CommandSocket.getInstance().disConnect();
			waitFor(() -> !DeviceLinkState.getInstance().getSessionState());
		}
	}

	@Test
	public void helpOpensTheAnswerOfEachQuestion() {
		HelpAct act = Robolectric.buildActivity(HelpAct.class).setup().get();
		// The ids question1..question13 and answer1..answer13 are looked up by name. After each
		// click all 13 answers are checked, so an answer opened earlier must be GONE again; the
		// message names the failing pair.
		for (int i = 1; i <= 13; i++) {
			act.findViewById(act.getResources().getIdentifier("question" + i, "id", act.getPackageName()))
					.performClick();
			for (int j = 1; j <= 13; j++) {
				View answer = act.findViewById(act.getResources().getIdentifier("answer" + j, "id",
						act.getPackageName()));
				assertEquals("question " + i + " answer " + j, i == j ? View.VISIBLE : View.GONE,
						answer.getVisibility());
			}
		}
	}

	@Test
	public void aboutShowsAppPlayerAndCameraVersions() throws Exception {
		cam = StubCamera.start(null);
		AboutAct act = Robolectric.buildActivity(AboutAct.class).setup().get();
		TextView fw = act.findViewById(R.id.tv_FwVer);
		// The firmware text arrives from the camera in the background and is waited for. The app
		// and player versions below are checked at once.
		waitFor(() -> fw.getText().toString().equals("Camera firmware: 591A.V1.0.3"));
		assertEquals("Car DVR  1.0", ((TextView) act.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("Player version: V 15.12.29.1.0",
				((TextView) act.findViewById(R.id.tv_playerVersion)).getText().toString());
	}
}
