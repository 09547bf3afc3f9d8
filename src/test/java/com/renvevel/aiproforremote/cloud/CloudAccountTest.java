/*
 * Drives the app's account screens under Robolectric against a StubCloud server process started
 * once for the class. The tests cover login, its input checks, password recovery by SMS code,
 * password change and logout. Every test starts logged out through pointAtStandIns. The tests that
 * change a password each log into an account no other test uses. The logIn helper opens LoginAct,
 * types into fields by view id and clicks login. It then polls with StubCloud.waitFor, which idles
 * the main looper between checks, so background replies can reach the screens. Results are read
 * from tip views, toasts, started intents and the UserInfoRecord singleton.
 */
package com.renvevel.aiproforremote.cloud;

import static com.renvevel.aiproforremote.cloud.StubCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.ChangePwd;
import com.renvevel.aiproforremote.activity.FindPwd;
import com.renvevel.aiproforremote.activity.LoginAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.UserBasicInfoAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.UserInfoRecord;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The cloud account against the cloud stand-in: the Mine tab, log in, find password, user info
 * and change password, log out. Each test uses its own account of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
	/**
	 * The password every account line in startCloud is created with.
	 */
	static final String PWD = "123456";
	static StubCloud cloud;

	@BeforeClass
	public static void startCloud() throws Exception {
		// Each string is one "account password name" line, which StubCloud writes into the
		// server's accounts.txt before starting it.
		cloud = StubCloud.start("13800000001 123456 Alice", "13800000002 123456 Bob", "13800000003 123456 Carol",
				"13800000004 123456 Dave", "13800000005 123456 Erin");
	}

	@AfterClass
	public static void stopCloud() throws Exception {
		// Destroys the child process and waits until it has exited.
		cloud.stop();
	}

	@Before
	public void pointAtStandIns() {
		// These Application fields are static and outlive a single test, so each test points them
		// at this class's server again; address() gives host and port.
		Application.CLOUD_ADDRESS = cloud.address();
		Application.DVR_IP = "127.0.0.1";
		// Clears any login left in the shared UserInfoRecord by an earlier test; the hand-logout
		// flag is set back to 0 because the logout test expects logout to set it to 1.
		UserInfoRecord.getInstance().toLogoutState();
		UserInfoRecord.getInstance().setHandLogout(0);
	}

	/**
	 * Resource text as the app resolves it, for comparing with what the screens show.
	 */
	static String text(int id) {
		return Application.getAppString(id);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * The tip is an included layout whose text sits in an inner TextView with a fixed id, so the
	 * lookup goes through both ids.
	 */
	static String tip(View root, int tipId) {
		return ((TextView) root.findViewById(tipId).findViewById(R.id.autohidetip_layout_tv_tip)).getText().toString();
	}

	/** Logs in on the login screen (opened by intent) and waits until it has closed. */
	static LoginAct logIn(Intent intent, String account, String password) throws Exception {
		// setup() runs the activity through create, start and resume; idling the main looper
		// afterwards runs posted work before the fields are typed.
		final LoginAct login = Robolectric.buildActivity(LoginAct.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = login.getWindow().getDecorView();
		type(root, R.id.et_account, account);
		type(root, R.id.et_password, password);
		root.findViewById(R.id.bt_login).performClick();
		// The login reply arrives in the background; waitFor keeps idling the main looper until
		// LoginAct finishes, and throws after 10 s.
		waitFor(() -> login.isFinishing());
		return login;
	}

	static ActivityController<MainAct> mineTab() {
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
		// The fourth bottom-bar tab, which StartTest shows switches to MineFragmentCloud; the
		// click posts fragment work, hence the idle.
		main.get().findViewById(R.id.fragment_item_brower).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void mineTabLogsInAndShowsTheName() throws Exception {
		ActivityController<MainAct> main = mineTab();
		TextView name = (TextView) main.get().findViewById(R.id.tv_loginOrOut);
		// When logged out, the name view shows the not-logged-in text and serves as the link to
		// the login screen.
		assertEquals(text(R.string.tv_nologin), name.getText().toString());

		name.performClick();
		// Robolectric only records started activities, so the test builds LoginAct itself from the
		// recorded intent.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
		logIn(next, "13800000001", PWD);

		// The name is checked only after a pause and resume, so the screen's resume path is
		// expected to show the account and the logout view.
		main.pause().resume();
		assertEquals("13800000001", name.getText().toString());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_logout).getVisibility());
	}

	@Test
	public void loginChecksInputAndRejectsAWrongPassword() throws Exception {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = login.getWindow().getDecorView();
		// Each row holds account, password and the tip expected: an empty account, a too-short
		// account, a too-short password, and a well-formed login with a wrong password.
		String[][] cases = { { "", PWD, text(R.string.dialog_tip_accountnull) },
				{ "13800", PWD, text(R.string.dialog_tip_accountformaterror) },
				{ "13800000001", "123", text(R.string.dialog_tip_passwordlengtherror) },
				{ "13800000001", "wrong-pwd", text(R.string.dialog_tip_login_fail) } };
		// The loop variable is final so the lambda below can read it.
		for (final String[] c : cases) {
			type(root, R.id.et_account, c[0]);
			type(root, R.id.et_password, c[1]);
			root.findViewById(R.id.bt_login).performClick();
			// After each row's tip appears it is cleared, so the next row cannot pass on text left
			// by the previous one.
			waitFor(() -> c[2].equals(tip(root, R.id.login_autohidetip)));
			((TextView) root.findViewById(R.id.login_autohidetip).findViewById(R.id.autohidetip_layout_tv_tip)).setText("");
		}
		// No row logged in, so the user id is still the 0 left by the logout reset.
		assertEquals(0, UserInfoRecord.getInstance().getLoginUserId());
	}

	@Test
	public void findPasswordBySmsCodeThenLogsIn() throws Exception {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.tv_findPwd).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		final FindPwd find = Robolectric.buildActivity(FindPwd.class, next).setup().get();
		View root = find.getWindow().getDecorView();
		type(root, R.id.act_register_et_account, "13800000002");
		root.findViewById(R.id.act_register_btn_getcheckcode).performClick();

		// The server process writes the check code it sends into sms/<account>.txt under its
		// folder, so the test waits for that file instead of a real message.
		final File sms = new File(cloud.dir, "sms/13800000002.txt");
		waitFor(() -> sms.exists());
		// Only the digits are kept, so any words around the code in the file are dropped.
		String code = new String(Files.readAllBytes(sms.toPath()), "UTF-8").replaceAll("\\D", "");
		// Delivers the code the way the phone's SMS broadcast does, as a pdus array; after the
		// idle, FindPwd is expected to have filled the check-code field from it.
		find.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { smsPdu("10650000000000", "Your check code is " + code) }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, ((EditText) root.findViewById(R.id.act_register_et_CheckCode)).getText().toString());

		// The new password is typed twice, in matching fields.
		type(root, R.id.act_register_et_password, "newpass1");
		type(root, R.id.act_register_et_password_affirm, "newpass1");
		root.findViewById(R.id.act_register_btn_register).performClick();
		// Finishing the reset also leaves the account logged in, as the name and positive id show.
		waitFor(() -> find.isFinishing());
		assertEquals("13800000002", UserInfoRecord.getInstance().getLoginUserName());
		assertTrue(UserInfoRecord.getInstance().getLoginUserId() > 0);
	}

	@Test
	public void userInfoChangesPasswordAndTheNewOneWorks() throws Exception {
		logIn(new Intent(), "13800000003", PWD);
		UserBasicInfoAct info = Robolectric.buildActivity(UserBasicInfoAct.class).setup().get();
		// The shown name is the name column of the third account line.
		assertEquals("Carol", ((TextView) info.findViewById(R.id.tv_userName)).getText().toString());

		info.findViewById(R.id.bt_changePwd).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		ChangePwd change = Robolectric.buildActivity(ChangePwd.class, next).setup().get();
		View root = change.getWindow().getDecorView();
		type(root, R.id.et_oldPwd1, PWD);
		type(root, R.id.et_newPwd1, "changed1");
		type(root, R.id.et_newPwd2, "changed1");
		root.findViewById(R.id.bt_save).performClick();
		// The save result shows only as a toast, so the latest toast is polled for the success
		// text.
		waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));

		// A local logout followed by a login with the new password proves the server stored the
		// change.
		UserInfoRecord.getInstance().toLogoutState();
		logIn(new Intent(), "13800000003", "changed1");
		assertTrue(UserInfoRecord.getInstance().getLoginUserId() > 0);
	}

	@Test
	public void changePasswordChecksInputAndTheOldPassword() throws Exception {
		logIn(new Intent(), "13800000005", PWD);
		ChangePwd change = Robolectric.buildActivity(ChangePwd.class).setup().get();
		View root = change.getWindow().getDecorView();
		// Each row holds old password, new password, repeat and the toast expected: too short, the
		// two not matching, and an old password the server does not hold.
		String[][] cases = { { PWD, "abc", "abc", text(R.string.dialog_tip_passwordlengtherror) },
				{ PWD, "abcdef", "abcdeg", text(R.string.dialog_tip_passwordifdiffrent) },
				{ "not-the-old", "abcdef", "abcdef", "old password wrong" } };
		for (final String[] c : cases) {
			type(root, R.id.et_oldPwd1, c[0]);
			type(root, R.id.et_newPwd1, c[1]);
			type(root, R.id.et_newPwd2, c[2]);
			root.findViewById(R.id.bt_save).performClick();
			// The three expected toasts differ, so a toast left by one row cannot satisfy the
			// next.
			waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void logoutGoesBackToTheLoginScreen() throws Exception {
		logIn(new Intent(), "13800000004", PWD);
		ActivityController<MainAct> main = mineTab();
		// The logout view is visible only when logged in, as the first test asserts.
		main.get().findViewById(R.id.tv_logout).performClick();
		// Logout may record more than one started activity, so the queue is drained until an
		// intent targets LoginAct; intents with no component are skipped.
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(main.get()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null
						&& LoginAct.class.getName().equals(next.getComponent().getClassName())) {
					return true;
				}
			}
			return false;
		});
		// Logout clears the user id and sets the hand-logout flag to 1, which pointAtStandIns
		// resets before the next test.
		assertEquals(0, UserInfoRecord.getInstance().getLoginUserId());
		assertEquals(1, UserInfoRecord.getInstance().getHandLogout());
	}

	/** A GSM SMS-DELIVER PDU from sender with a 7-bit text body (digits, letters, spaces). */
	static byte[] smsPdu(String sender, String body) {
		// The PDU is assembled byte by byte in the order of the SMS-DELIVER fields.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(sender.length());
		pdu.write(0x81);
		// Digits are packed two to a byte, the second digit in the high nibble, so an odd count
		// gets an F pad; the 14-digit sender needs no pad, and its first pair "10" becomes (0 <<
		// 4) | 1 = 0x01.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write((Character.digit(digits.charAt(i + 1), 16) << 4) | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0x00); // PID
		pdu.write(0x00); // DCS: GSM 7-bit
		byte[] time = { 0x52, 0x21, 0x71, 0x11, 0x00, 0x00, 0x00 };
		pdu.write(time, 0, time.length);
		// The user-data length counts characters (septets), not bytes.
		pdu.write(body.length());
		// Each character's low 7 bits go above the bits already pending in acc, and a byte is
		// written whenever 8 or more are pending; a 23-character body gives 161 bits, that is 20
		// full bytes plus 1 bit.
		int acc = 0, bits = 0;
		for (char ch : body.toCharArray()) {
			acc |= (ch & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		// Leftover bits are written as one last byte, zero-filled above them.
		if (bits > 0) {
			pdu.write(acc & 0xff);
		}
		return pdu.toByteArray();
	}
}
