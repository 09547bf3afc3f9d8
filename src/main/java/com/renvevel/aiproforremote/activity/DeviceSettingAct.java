/*
 * Lets the user view and change the Wi-Fi name and key of the linked device. When the screen
 * starts, a background request reads the device's current name and key into the two fields. Text
 * watchers check both fields on every edit and drive three buttons: one sends only the name, one
 * sends only the key, and confirm sends both through an HTTP update followed by a reactivate
 * request. While a single-field change is pending, enterWifiSetting locks the fields and buttons.
 * A broadcast receiver then unlocks them through leaveWifiSetting or reports the result, depending
 * on the broadcast action.
 */
package com.renvevel.aiproforremote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.fragment.PromptDialogFragment;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.widget.AutoHideTip;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

public class DeviceSettingAct extends BaseActivity implements
		TopFunctionBarInterface {
	EditText et_New_Ssid, et_New_Password;
	Button btn_New_Ssid, btn_New_Password;
	public static final int SETTING_SSID = 0;
	public static final int SETTING_PASSWORD = 1;
	/**
	 * Stored in SSID0rPassword when the other button was still enabled on entry, so
	 * leaveWifiSetting re-enables both buttons; its value differs from SETTING_SSID and
	 * SETTING_PASSWORD so the switches can tell the three cases apart.
	 */
	public static final int ALL_ENABLE = 3;
	TopFunctionBar topFunctionBar;
	AutoHideTip autoHideTip;
	Button btn_confirm;

	PromptDialogFragment mDialog = null;
	/**
	 * True from enterWifiSetting until leaveWifiSetting; while it is set, setBtnEnable ignores
	 * requests, so edits cannot re-enable a button in the middle of a change.
	 */
	boolean bChangeWifiInfo;
	/**
	 * Records which buttons leaveWifiSetting must restore: SETTING_SSID, SETTING_PASSWORD or
	 * ALL_ENABLE.
	 */
	int SSID0rPassword;

	Timer timerToLinkTimer;

	/**
	 * Posted by the receiver with a one-second delay to dismiss the prompt dialog; kept distinct
	 * from the value 1 that the timer uses for failure.
	 */
	public static final int MESSAGE_WHAT_MODIFY_WIFI_SUCCESSFUL = 0x1110;

	// 当前设备wifi名
	String currentSsid;
	// 当前设备wifi密码
	String currentPassword;
	// wifi字符个数
	int wifiLength = 15;
	// ssid 是否合格
	boolean isTrueSSID = false;
	// key 是否合格
	boolean isTrueKEY = false;

	// 广播接收者
	BroadcastReceiverForDeviceSettingAct broadcastReceiverForDeviceSettingAct;

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initOther.
		unregisterReceiver(broadcastReceiverForDeviceSettingAct);
		super.onDestroy();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_device_setting;
	}

	@Override
	protected void initMember() {
		broadcastReceiverForDeviceSettingAct = new BroadcastReceiverForDeviceSettingAct();
		super.initMember();
	}

	@Override
	protected void findWidget() {
		et_New_Ssid = (EditText) findViewById(R.id.act_devicesetting_et_newwifissid);
		et_New_Password = (EditText) findViewById(R.id.act_devicesetting_et_newwifipassword);
		et_New_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		btn_New_Ssid = (Button) findViewById(R.id.act_devicesetting_btn_newwifissid);
		btn_New_Password = (Button) findViewById(R.id.act_devicesetting_btn_newwifipassword);

		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_devicesetting_topfunctionbar);
		autoHideTip = (AutoHideTip) findViewById(R.id.act_devicesetting_autohidetip);
		btn_confirm = (Button) findViewById(R.id.act_devicesetting_btn_confirm);
		// Confirm stays disabled until updateConfirmBtnStatus finds both fields valid.
		btn_confirm.setEnabled(false);
		super.findWidget();
	}

	@Override
	protected void initWidget() {
		btn_New_Ssid.setEnabled(false);
		btn_New_Password.setEnabled(false);
		et_New_Ssid.setText(currentSsid);
		et_New_Ssid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Both flags are recomputed on every edit because confirm needs both to be valid;
				// only this field gets error text, while the key is checked silently, for example
				// a 7-character key just sets isTrueKEY to false.
				int ssidLen = s.toString().length();
				int keyLen = et_New_Password.getText().toString().length();
				if (isKEYSpecialChar(et_New_Password.getText().toString())) {
					isTrueKEY = false;
				} else {
					// 判断key 长度
					if ((keyLen < 8) || (keyLen > 16)) {
						isTrueKEY = false;
					} else {
						isTrueKEY = true;
					}
				}

				// 判断SSID 是否合格
				if (isSSIDSpecialChar(s.toString())) {
					isTrueSSID = false;
					et_New_Ssid.setError(Application
							.getAppString(R.string.tip_error_ssid_special));
				} else if (ssidLen == 0) {
					isTrueSSID = false;
					et_New_Ssid.setError(Application
							.getAppString(R.string.tip_error_no_ssid));
				} else if (ssidLen > 27) {
					isTrueSSID = false;
					et_New_Ssid.setError(Application
							.getAppString(R.string.tip_error_ssid_too_long));
				} else {
					isTrueSSID = true;
					et_New_Ssid.setError(null);
				}
				// A valid name also enables its own button.
				if (isTrueSSID) {
					setBtnEnable(btn_New_Ssid);
				} else {
					btn_New_Ssid.setEnabled(false);
				}

				updateConfirmBtnStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_New_Password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Mirrors the SSID watcher: the other field is rechecked without showing an error,
				// and only this field shows error text.
				int ssidLen = et_New_Ssid.getText().toString().length();
				int keyLen = s.toString().length();
				// 判断ssid 是否正确
				if (isSSIDSpecialChar(et_New_Ssid.getText().toString())) {
					isTrueSSID = false;
				} else {
					// 判断SSID 长度
					if ((ssidLen > 0) && (ssidLen < 28)) {
						isTrueSSID = true;
					} else {
						isTrueSSID = false;
					}
				}
				// 判断KEY 是否合法
				if (isKEYSpecialChar(s.toString())) {
					isTrueKEY = false;
					et_New_Password.setError(Application
							.getAppString(R.string.tip_error_key_special));
				} else if (keyLen == 0) {
					isTrueKEY = false;
					et_New_Password.setError(Application
							.getAppString(R.string.tip_error_no_key));
				} else if (keyLen < 8) {
					isTrueKEY = false;
					et_New_Password.setError(Application
							.getAppString(R.string.tip_error_key_too_short));
				} else if (keyLen > 16) {
					isTrueKEY = false;
					et_New_Password.setError(Application
							.getAppString(R.string.tip_error_key_too_long));
				} else {
					isTrueKEY = true;
					et_New_Password.setError(null);
				}
				// A valid key also enables its own button.
				if (isTrueKEY) {
					setBtnEnable(btn_New_Password);
				} else {
					btn_New_Password.setEnabled(false);
				}

				updateConfirmBtnStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		topFunctionBar.setResponse(this);
		btn_New_Ssid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检测是否处于连接状态
				if (!DeviceLinkState.getInstance().getSessionState()) {
					autoHideTip.showTip(R.string.tip_device_not_link);
				} else {
					// The field holds the whole name (it is filled with the device's SSID), as
					// confirm sends it.
					AmbaDeviceCommand
							.SetWifiName(et_New_Ssid.getText().toString());
					DeviceSettingAct.this.autoHideTip
							.showTipNoHide(R.string.tip_wifi_ssid_changeinig);
					// Locks both fields and this button until a broadcast calls leaveWifiSetting.
					enterWifiSetting(SETTING_SSID);
				}
			}
		});

		btn_New_Password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检测是否处于连接状态
				if (!DeviceLinkState.getInstance().getSessionState()) {
					autoHideTip.showTip(R.string.tip_device_not_link);
				} else {
					AmbaDeviceCommand.SetWifiPWD(et_New_Password.getText()
							.toString());
					autoHideTip
							.showTipNoHide(R.string.tip_wifi_password_changeinig);
					enterWifiSetting(SETTING_PASSWORD);
				}
			}
		});

		super.initWidget();
	}

	/* 确定 */
	public void confirm(View v) {
		Logd("LHP oldssid : " + currentSsid + " newssid : "
				+ et_New_Ssid.getText());
		// The update is sent only if at least one field differs from the stored value; because
		// currentPassword stays empty until the device reply is parsed, any typed key counts as a
		// change until then.
		if (!currentSsid.equals(et_New_Ssid.getText().toString())
				|| !currentPassword.equals(et_New_Password.getText()
						.toString())) {
			URL url = CameraCommand.commandUpdateUrl(et_New_Ssid.getText()
					.toString(), et_New_Password.getText().toString());
			if (url != null) {
				// A successful update triggers resetWifi, so the reactivate request always follows
				// the update and never runs alone from here.
				AiproInternet.AsyncHttpGet(url.toString(),
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2) {
								Logd("----onSuccess:" + arg2);
								resetWifi();
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								// A failure is only logged: the UI stays as it is and the activity
								// stays open.
								Logd("----onFailure:" + arg2);
							}
						});
			}
		}
	}

	public void resetWifi() {
		URL url = CameraCommand.commandReactivateUrl();
		// Assume url is not null.
		AiproInternet.AsyncHttpGet(url.toString(),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Logd("----onSuccess:" + arg2);
						Application.getInstance().showToast(
								R.string.tip_wifi_change_succeed);
						// The screen closes only after both requests have succeeded.
						finish();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						Logd("----onFailure:" + arg2);
					}
				});
	}

	public void timerStart() {
		timerToLinkTimer = new Timer();
		// After 6000 ms, message 1 is sent through handler, so the failure tip is shown from the
		// handler rather than from the timer's own thread; deleteCommandLinkTimer cancels it
		// before it fires.
		timerToLinkTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 6000);
	}

	public void deleteCommandLinkTimer() {
		if (timerToLinkTimer != null) {
			// Clearing the reference after cancel makes a repeated call do nothing.
			timerToLinkTimer.cancel();
			timerToLinkTimer = null;
		}
	}

	/**
	 * 
	 * @param btn
	 *            如果不在修改SSID或Key时，设置相对两按键可用
	 */
	public void setBtnEnable(Button btn) {
		// During a pending change the request is dropped; leaveWifiSetting restores the buttons
		// itself.
		if (!bChangeWifiInfo) {
			btn.setEnabled(true);
		}
	}

	/**
	 * 进入修改Device 的SSID either KEY时设置
	 * 
	 * @param SSIDOrPassword
	 */
	public void enterWifiSetting(int SSIDOrPassword) {
		bChangeWifiInfo = true;
		SSID0rPassword = SSIDOrPassword;
		et_New_Ssid.setEnabled(false);
		et_New_Password.setEnabled(false);
		btn_confirm.setEnabled(false);
		// Example: the SSID button is pressed while the password button is enabled, so
		// SSID0rPassword becomes ALL_ENABLE and leaveWifiSetting later re-enables both buttons.
		switch (SSIDOrPassword) {
		case SETTING_SSID:
			btn_New_Ssid.setEnabled(false);
			if (btn_New_Password.isEnabled()) {
				SSID0rPassword = ALL_ENABLE;
			}
			break;
		case SETTING_PASSWORD:
			btn_New_Password.setEnabled(false);
			if (btn_New_Ssid.isEnabled()) {
				SSID0rPassword = ALL_ENABLE;
			}
			break;
		}
	}

	/**
	 * 离开修改OK SSID或Key 时候设置
	 */
	public void leaveWifiSetting() {
		deleteCommandLinkTimer();
		et_New_Ssid.setEnabled(true);
		et_New_Password.setEnabled(true);
		bChangeWifiInfo = false;
		// Confirm is not re-enabled here; it comes back on the next edit through
		// updateConfirmBtnStatus.
		switch (SSID0rPassword) {
		case SETTING_SSID:
			btn_New_Ssid.setEnabled(true);
			break;
		case SETTING_PASSWORD:
			btn_New_Password.setEnabled(true);
			break;
		case ALL_ENABLE:
			btn_New_Ssid.setEnabled(true);
			btn_New_Password.setEnabled(true);
			break;
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from the timer and means the change did not complete in time.
			if (msg.what == 1) {
				autoHideTip.showTip(R.string.tip_wifi_change_failue);
			} else {
				if (MESSAGE_WHAT_MODIFY_WIFI_SUCCESSFUL == msg.what) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}
		}
	};

	public class BroadcastReceiverForDeviceSettingAct extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Logd("------reciver---------arg1.getAction():" + arg1.getAction());
			// mDialog is assigned only by showPromptDialog; if it is still null, the tip has
			// already been shown and the caught exception is just logged.
			if (arg1.getAction().equals("changewifiinfo_success")) {
				/* wifi修改成功 */
				deleteCommandLinkTimer();
				try {
					autoHideTip
							.showTipNoHide(R.string.tip_wifi_password_change_success);
					mDialog.changeDialogMessage("修改成功");
				} catch (NullPointerException e) {
					Logd(e.toString());
				}
			} else if (arg1.getAction().equals("changewifiinfo_failue")) {
				/* wifi修改失败 */

				leaveWifiSetting();
				autoHideTip.showTip(R.string.tip_wifi_change_failue);
			} else if (arg1.getAction().equals("wifirestart_outtime")) {
				/* wifi重启超时没连上 */
				leaveWifiSetting();
				autoHideTip.showTip(R.string.tip_wifi_restart_outtime);
			} else if (arg1.getAction().equals("wifirestart_success_link")) {
				/* wifi重启无需连接时连上 */
				deleteCommandLinkTimer();
				autoHideTip.showTipNoHide(R.string.tip_wifi_restart_success_link);
			} else if (arg1.getAction().equals(
					"aiproforremote_link_device_failue")) {
				// 连接Device失败
				leaveWifiSetting();
				autoHideTip.showTip(R.string.tip_link_device_fail);
			} else if (arg1.getAction().equals("start_link_device")) {
				// 从SSID修改，重启连接Device之前
				deleteCommandLinkTimer();
				autoHideTip
						.showTipNoHide(R.string.tip_wifi_linked_link_device);
			} else if (arg1.getAction().equals("link_device_success")) {
				// 重新连接Device 成功
			} else if (arg1.getAction().equals("devicelink_state_change")) {
				// 更改WiFi
				BaseApplication.Logd(BroadcastReceiverForDeviceSettingAct.class
						.getCanonicalName(), "devicelink_state_change");
				leaveWifiSetting();
				try {
					autoHideTip
							.showTipNoHide(R.string.tip_wifi_password_change_success);
					mDialog.changeDialogMessage("修改成功");
				} catch (NullPointerException e) {
					Logd(e.toString());
				}
				// 延时一秒后关闭弹出框
				handler.sendEmptyMessageDelayed(
						MESSAGE_WHAT_MODIFY_WIFI_SUCCESSFUL, 1000);
			}
		}
	}

	/**
	 * 获取AIT WIFI name and password
	 * 
	 */
	private class GetWifiInfo extends AsyncTask<URL, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			String responseData = null;
			URL url = CameraCommand.commandWifiInfoUrl();
			if (url != null) {
				responseData = CameraCommand.sendRequest(url);
			}
			return responseData;
		}

		// Only parse data when succeed and fill data onto UI.
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// The reply is read in groups of three lines: the second line of a group must
				// contain "OK", and the third holds name=value.
				String[] tmp = result.split(System.getProperty("line.separator"));
				// The condition i + 2 < length requires a full group; with 7 lines, groups start
				// at 0 and 3, and i = 6 stops because 8 is not below 7.
				for (int i = 0; i + 2 < tmp.length; /* nothing */) {
					if (tmp[i + 1].contains("OK")) { // update property display
														// on UI.
						String[] nameValue = tmp[i + 2].split("=", 2);
						if (nameValue.length == 2) {
							if (nameValue[0].equalsIgnoreCase(CameraCommand.PROPERTY_SSID)) {
								et_New_Ssid.setText(nameValue[1]);
								currentSsid = nameValue[1];
							} else if (nameValue[0]
									.equalsIgnoreCase(CameraCommand.PROPERTY_ENCRYPTION_KEY)) {
								et_New_Password.setText(nameValue[1]);
								currentPassword = nameValue[1];
							}
						}
					}
					i += 3;
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 获取网络配置参数
	 * 
	 */
	private class NetworkConfigurationSendRequest extends
			CameraCommand.SendRequest {

		OnDataFinishedListener onDataFinishedListener;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The listener sees the result before the superclass's own post-processing.
			if (onDataFinishedListener != null) {
				onDataFinishedListener.onDataSuccessfully(result);
			}
			super.onPostExecute(result);
		}

		public void setOnDataFinishedListener(
				OnDataFinishedListener onDataFinishedListener) {
			this.onDataFinishedListener = onDataFinishedListener;
		}

	}

	@Override
	protected void initOther() {
		// The request is asynchronous; currentSsid is set at once from the link state, and both
		// current values are overwritten if the reply parses.
		new GetWifiInfo().execute();// 获取WIFI名和密码
		currentSsid = DeviceLinkState.getInstance().getWifiSSID();
		currentPassword = "";
		// Combines two factory filter sets and adds devicelink_state_change, which the receiver
		// handles.
		IntentFilter intentFilter = IntentFilterFactory
				.getIntentFilter(6);
		IntentFilterFactory.getIntentFilter(4, intentFilter);
		intentFilter.addAction("devicelink_state_change");
		registerReceiver(broadcastReceiverForDeviceSettingAct, intentFilter);
		super.initOther();
	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickTextBtn() {
		// Not use
	}

	@Override
	public void onClickMore(boolean bState) {
		// Not use
	}

	public void showPromptDialog() {
		// Reuses an existing fragment with this tag instead of creating a second one.
		if (getSupportFragmentManager().findFragmentByTag("promptDialog") != null)
			mDialog = (PromptDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("promptDialog");
		else
			mDialog = PromptDialogFragment.newInstance("修改wifi", "修改中...");

		mDialog.show(getSupportFragmentManager().beginTransaction(),
				"promptDialog");
	}

	@Override
	public void onClickFunctionBtn() {
		// Not use
	}

	private void updateConfirmBtnStatus() {
		// Both fields must pass, since confirm sends the name and the key together.
		if (isTrueSSID && isTrueKEY) {
			btn_confirm.setEnabled(true);
		} else {
			btn_confirm.setEnabled(false);
		}
	}

	/**
	 * 判断SSID中是否有特殊字符
	 * 
	 * @param input
	 */
	public static boolean isSSIDSpecialChar(String input) {

		// find() returns true on any single listed character, including full-width punctuation,
		// newline, carriage return and tab; space, underscore, '+' and '-' are allowed, so "my
		// cam" passes.
		String regEx = "[`~!@#$%^&*()=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——|{}【】‘；：”“’。，、？]|\n|\r|\t"; // 要验证的正则表达式的规则

		Pattern p = Pattern.compile(regEx); // 编译正则表达式

		Matcher m = p.matcher(input); // 进行验证操作

		return m.find();
	}

	/**
	 * 判断key中是否有特殊字符
	 * 
	 * @param input
	 */
	public static boolean isKEYSpecialChar(String input) {

		// Adds space, underscore and '+' to the SSID set, so "my key" and "abc_1234" are rejected
		// while "Cam-0123" passes.
		String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";

		Pattern p = Pattern.compile(regEx); // 编译正则表达式

		Matcher m = p.matcher(input); // 进行验证操作

		return m.find();
	}
}
