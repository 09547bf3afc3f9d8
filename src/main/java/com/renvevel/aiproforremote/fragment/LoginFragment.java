/*
 * Login takes two cloud calls under one blocking dialog. login posts the credentials and, on
 * success, stores the session id from the Set-Cookie header and the credentials. getUserInfo then
 * fetches the account with that session and finishes the activity. Any failure along the way hides
 * the dialog and shows the login-failed tip, and onResume closes the screen whenever a user id is
 * already recorded.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevel.aiproforcloud.jsonobject.AccountInfoReturn;
import com.renvevel.aiproforremote.activity.FindPwd;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.GsonDeal;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.widget.AutoHideTip;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud login (LoginAct, factory id 9): account and password, then the session and the account
 * are loaded and the screen closes. "Forgot password" opens FindPwd.
 */
public class LoginFragment extends MainFragment {
	/**
	 * Inclusive bounds used by checkUserAndPassword: passwords of 6 or 18 characters pass, 5 or 19
	 * fail.
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;
	public static final int PASSWORD_MAX_LENGHT = 18;

	EditText et_account, et_password;
	Button bt_login;
	TextView tv_findPwd;
	AutoHideTip autoHideTip;

	public LoginFragment() {
		super(Application.getAppString(R.string.aipro_login));
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_login;
	}

	@Override
	public void initMember() {
	}

	@Override
	public void findWidget() {
		et_account = (EditText) mView.findViewById(R.id.et_account);
		et_password = (EditText) mView.findViewById(R.id.et_password);
		bt_login = (Button) mView.findViewById(R.id.bt_login);
		tv_findPwd = (TextView) mView.findViewById(R.id.tv_findPwd);
		autoHideTip = (AutoHideTip) mView.findViewById(R.id.login_autohidetip);
	}

	@Override
	public void initWidget() {
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the account is trimmed; spaces in the password count toward its length and
				// are sent as typed.
				String account = et_account.getText().toString().trim();
				String password = et_password.getText().toString();
				if (checkUserAndPassword(account, password)) {
					login(account, password);
				}
			}
		});
		tv_findPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FindPwd.class));
			}
		});
	}

	/**
	 * After FindPwd has logged in with the new password there is nothing left to do here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// This also runs when the screen is first shown, so opening it while a user id above zero
		// is stored closes it at once.
		if (UserInfoRecord.getInstance().getLoginUserId() > 0) {
			getActivity().finish();
		}
	}

	/**
	 * The account is a mobile number or an e-mail address; the password has 6 to 18 characters.
	 * The first failed check shows its tip.
	 */
	boolean checkUserAndPassword(String account, String password) {
		if (account.isEmpty()) {
			autoHideTip.showTip(R.string.dialog_tip_accountnull);
			return false;
		}
		// Either format is enough; the account fails only if it is neither a mobile number nor an
		// e-mail address.
		if (!UtilAssist.isMobileNO(account) && !UtilAssist.isEmail(account)) {
			autoHideTip.showTip(R.string.dialog_tip_accountformaterror);
			return false;
		}
		if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGHT) {
			autoHideTip.showTip(R.string.dialog_tip_passwordlengtherror);
			return false;
		}
		return true;
	}

	void login(final String account, final String password) {
		// The same dialog handle is passed on to getUserInfo, which hides it, so every path ends
		// with the dialog closed.
		final UtilAssist.ObstructControlHandler obstructControlHandler = UtilAssist.obstructTipDialog(getActivity(),
				R.string.aipro_login, R.string.dialog_tip_login_wait);
		AiproInternet.userLogin(account, password, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("login onSuccess " + responseString);
				// The session id is the JSESSIONID value of the Set-Cookie header.
				for (Header header : headers) {
					String value = header.getValue();
					// For "JSESSIONID=abc; Path=/" the id starts 11 characters after the match
					// (the length of "JSESSIONID=") and runs to the first ';', giving "abc"; with
					// no ';' it runs to the end. If several headers match, the last one is kept.
					if (header.getName().equals("Set-Cookie") && value.indexOf("JSESSIONID=") != -1) {
						int end = value.indexOf(";");
						UserInfoRecord.getInstance().setSessionId(
								value.substring(value.indexOf("JSESSIONID=") + 11, end < 0 ? value.length() : end));
					}
				}
				UserInfoRecord.getInstance().setLoginUserNameAndPassword(account, password, true);
				// Must follow setSessionId: cloudGet sends the id stored above as the Cookie
				// header, and /user/info needs that session.
				getUserInfo(obstructControlHandler);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logd("login onFailure " + statusCode + " " + responseString);
				obstructControlHandler.ObstructDialogHide();
				autoHideTip.showTip(R.string.dialog_tip_login_fail);
			}
		});
	}

	void getUserInfo(final UtilAssist.ObstructControlHandler obstructControlHandler) {
		// Reuses the open dialog with a new title instead of opening another.
		obstructControlHandler.ObstructDialogChangeTitle(R.string.dialog_tip_getuser_info);
		AiproInternet.getUserInfo(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("getUserInfo onSuccess " + responseString);
				// Hidden before parsing, so the dialog closes whatever the reply holds.
				obstructControlHandler.ObstructDialogHide();
				try {
					// A false "success", a missing key or a reply that is not JSON all fall
					// through to the failure tip below.
					if (new JSONObject(responseString).getBoolean("success")) {
						AccountInfoReturn accountInfoReturn = (AccountInfoReturn) GsonDeal
								.jsonObjectFromString(responseString, AccountInfoReturn.class);
						UserInfoRecord.getInstance().setAccount(accountInfoReturn.getData());
						getActivity().finish();
						// Skips the failure tip once the activity is finished.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				autoHideTip.showTip(R.string.dialog_tip_login_fail);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				obstructControlHandler.ObstructDialogHide();
				autoHideTip.showTip(R.string.dialog_tip_login_fail);
			}
		});
	}
}
