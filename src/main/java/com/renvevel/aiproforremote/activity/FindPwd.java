/*
 * Runs the password-reset screen. A valid mobile number asks the server for a check code and
 * starts a 60-second countdown on the pressed button. While the screen is resumed, an SMS receiver
 * copies the first four-digit run from one sender's message into the code field. The reset button
 * validates the input and sends account, new password, confirmation and code. On success it chains
 * into login, which stores the session id and credentials, then fetches account info and closes
 * the screen. The timer and the count field are shared between the timer thread, the UI thread and
 * onDestroy.
 */
package com.renvevel.aiproforremote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvevel.aiproforcloud.aiprohttpResponseHandler.RegisterResponseHandler;
import com.renvevel.aiproforcloud.httpreturn.NormalReturn;
import com.renvevel.aiproforcloud.jsonobject.AccountInfoReturn;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.GsonDeal;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.widget.AutoHideTip;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwd extends BaseActivity implements TopFunctionBarInterface{
	public final static String TAG = "HappyPlayer-LoginAct";
	@Override
	public void Logd(String strLog) {
		Log.d(TAG, strLog);
	}
	
	/**
	 * Both bounds are inclusive in checkUserAndPassword: 6 and 18 characters pass, while 5 or 19
	 * fail.
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;
	public static final int PASSWORD_MAX_LENGHT = 18;
	
	/**
	 * Created in initOther, and only listening for SMS_RECEIVED between onResume and onPause.
	 */
	SmsReciver smsreciver;
	
	TopFunctionBar topFunctionBar;
	Button mBtnRegister;
	EditText mETAccount, mETPassword, mETPasswordAffirm, mETCheckCode;
	AutoHideTip mAutoHideTip;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickFunctionBtn() {
	}

	@Override
	public void onClickMore(boolean bState) {
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_findpwd;
	}

	void initMemeber() {
		
	}

	@Override
	protected void findWidget() {
		// initOther reads topFunctionBar and mBtnRegister, and the handlers read the edit texts,
		// so these lookups must be done before any of them run.
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_register_topfunctionbar);
		mBtnRegister = (Button) findViewById(R.id.act_register_btn_register);
		mETAccount = (EditText) findViewById(R.id.act_register_et_account);
		mETPassword = (EditText) findViewById(R.id.act_register_et_password);
		mETPasswordAffirm = (EditText) findViewById(R.id.act_register_et_password_affirm);
		mETCheckCode = (EditText) findViewById(R.id.act_register_et_CheckCode);
		mAutoHideTip = (AutoHideTip) findViewById(R.id.act_register_autohidetip);
	}

	String getUserName() {
		return mETAccount.getText().toString();
	}
	
	String getUserPassword() {
		return mETPassword.getText().toString();
	}
	
	void clearRegisterInfo() {
		mETAccount.setText("");
		mETPassword.setText("");
		mETPasswordAffirm.setText(null);
	}
	
	@Override
	protected void onStop() {
		Logd("150321 -- onStop");
		super.onStop();
	}
	@Override
	protected void onPause() {
		Logd("150321 -- onPause");
		// Undoes the registration made in onResume, so the receiver never fires while the screen
		// is hidden.
		unregisterReceiver(smsreciver);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Needs smsreciver to exist already, which initOther provides.
		registerReceiver(smsreciver,intentFilter);
		super.onResume();
	}
	/**
	 * The countdown timer, which is started in getCheckCode, cancelled after a successful reset
	 * and cleared in onDestroy.
	 */
	Timer timer;
	@Override
	protected void onDestroy() {
		// Stops the countdown, so no further ticks touch the button once the screen is gone.
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	/**
	 * Seconds left on the countdown. It is changed only on the UI thread and set back to 60 when
	 * the countdown ends.
	 */
	int count = 60;
	/**
	 * Gets v, the button that was pressed, and uses it as the countdown display. A number failing
	 * isMobileNO only shows a tip: no timer starts and no request is sent.
	 */
	public void getCheckCode(View v){
		String strAccount = mETAccount.getText().toString();

		if (!UtilAssist.isMobileNO(strAccount)) {
			mAutoHideTip.showTip(R.string.dialog_tip_accountformaterror_mobile);
			return;
		}
		
		// Disable the button and count down once per second until it may be pressed again
		final Button bt_view = (Button)v;
		bt_view.setEnabled(false);
		bt_view.setBackgroundResource(R.color.gray);
		timer = new Timer();
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				Logd("timer is in");
		        runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	// The first tick at 0 ms shows 59. The tick at 58 s shows 1, and the tick
		            	// at 59 s enables the button again. A tick queued before onDestroy finds no
		            	// timer and does nothing.
		            	if (timer == null) {
		            		return;
		            	}
		            	if (count<=1) {
		            		timer.cancel();
		            		bt_view.setEnabled(true);
		            		bt_view.setBackgroundResource(R.drawable.text_btn);
		            		bt_view.setText(R.string.et_register_tip_get_check_code);
		            		count = 60;
	        			}else {
		            		count -- ;
		            		bt_view.setText(String.valueOf(count));
	        			}
		            }
		        });
			}
		};
		// The first run is at 0 ms, then one every 1000 ms on the timer's own thread. That is why
		// each tick hands its view changes to runOnUiThread.
		timer.schedule(t, 0, 1000);
	
		// Sent in parallel with the countdown. The reply is parsed as NormalReturn, and either its
		// error message or its data string is shown as a tip. Network failures go only to the base
		// handler.
		AiproInternet.userFindPwd(strAccount, new RegisterResponseHandler() {
			@Override
			public void registerObject(String state) {
				Logd("150410 -- registerObject - state = " + state);
				NormalReturn normalReturn = (NormalReturn)GsonDeal.jsonObjectFromString(state, NormalReturn.class);
				if (!normalReturn.isSuccess()) {
					mAutoHideTip.showTip(normalReturn.getErrorMessage());
				}else {
					mAutoHideTip.showTip(normalReturn.getData());
				}
			}
			@Override
			public void onFailure(String strFail) {
				super.onFailure(strFail);
			}
		});
		
	}
	
	/**
	 * Checks run in this order: account format, password length, then confirmation. The first
	 * failure shows its own tip and returns false. For example, "abc12" with a matching
	 * confirmation still fails on length.
	 */
	boolean checkUserAndPassword(String strAccount, String strPassword, String strPasswordAffirm){
		boolean bCheck = false;

		// An account is accepted if it is either a mobile number or an email address.
		if (!UtilAssist.isMobileNO(strAccount) && !UtilAssist.isEmail(strAccount)) {
			mAutoHideTip.showTip(R.string.dialog_tip_accountformaterror);
			return bCheck;
		}

		if ((strPassword.length() < PASSWORD_MIN_LENGTH) || (strPassword.length() > PASSWORD_MAX_LENGHT)) {
			mAutoHideTip.showTip(R.string.dialog_tip_passwordlengtherror);
			return bCheck;
		}

		if (!strPasswordAffirm.equals(strPassword)) {
			mAutoHideTip.showTip(R.string.dialog_tip_passwordifdiffrent);
			return bCheck;
		}

		bCheck = true;
		return bCheck;
	}

	@Override
	public void onClickTextBtn() {
		
	}
	
	@Override
	protected void initOther() {
		topFunctionBar.setResponse(this);

		// Created here so that onResume has a receiver to register.
		smsreciver = new SmsReciver();
		mBtnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String strAccount = mETAccount.getText().toString();
				final String strPassword = mETPassword.getText().toString();
				final String strPasswordAffirm = mETPasswordAffirm.getText().toString();
				final String strActiationCode = mETCheckCode.getText().toString();

				// The check code gets no local check; only the three fields above are validated.
				if (checkUserAndPassword(strAccount, strPassword, strPasswordAffirm)) 
				{
					// The blocking dialog stays up until one of the handlers below hides it. Every
					// failure branch hides it.
					final UtilAssist.ObstructControlHandler obstructControlHandler = UtilAssist
							.obstructTipDialog(FindPwd.this, R.string.aipro_findpwd, R.string.dialog_tip_findpwd);
					AiproInternet.userFindPwd(strAccount, strPassword, strPasswordAffirm, strActiationCode, new RegisterResponseHandler() {
						@Override
						public void registerObject(String state) {
							Logd("150410 -- registerObject - state = " + state);
							NormalReturn normalReturn = (NormalReturn)GsonDeal.jsonObjectFromString(state, NormalReturn.class);
							if (!normalReturn.isSuccess()) {
								obstructControlHandler.ObstructDialogHide();
								mAutoHideTip.showTip(normalReturn.getErrorMessage());
							}else {
								// Stops the countdown before moving on to log in with the new
								// password.
								if (timer != null) {
									timer.cancel();
								}
								obstructControlHandler.ObstructDialogChangeTitle(R.string.dialog_tip_getuser_info);
								// Continues the chain of reset, then login, then user info. Each
								// step retitles the same dialog.
								loginAccount(strAccount, strPassword, obstructControlHandler);
							}
						}
						@Override
						public void onFailure(String strFail) {
							obstructControlHandler.ObstructDialogHide();
							Logd("150303 - onFailure - arg2 = " + strFail);
							super.onFailure(strFail);
						}
					});
				}
			}
		});
		
	}

	@Override
	public Object getClassInstance() {
		return FindPwd.this;
	}

	public void loginAccount(final String account, final String password, final UtilAssist.ObstructControlHandler obstructControlHandler){
		obstructControlHandler.ObstructDialogChangeTitle(R.string.dialog_tip_registertologin_info);
		// Logs in with the new credentials. A failure hides the dialog and shows a toast.
		AiproInternet.userLogin(account, password, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Logd("150310 -- Header -- arg1 = " + arg1);
				// Keep the JSESSIONID value from the Set-Cookie header
				for (int i=0; i<arg1.length; i++) {
					if (arg1[i].getName().equals("Set-Cookie")) {
						if (arg1[i].getValue().indexOf("JSESSIONID=") != -1) {
							String strSessionID = arg1[i].getValue();
							UserInfoRecord
								.getInstance()
								.setSessionId(strSessionID.substring(
										strSessionID.indexOf("=") + 1,
										strSessionID.indexOf(";")));
						}
					}
				}
				// Saves the credentials with the flag true before asking for the account info.
				UserInfoRecord.getInstance().setLoginUserNameAndPassword(
						account, password, true);
				getUserInfo(account, password, obstructControlHandler);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				obstructControlHandler.ObstructDialogHide();
				Application.showToast(R.string.dialog_tip_login_fail);
				Logd("150305 - arg2 = " + arg2);
			}
		});
	}
	
	public void getUserInfo(final String strAccount, final String strPassword, final UtilAssist.ObstructControlHandler obstructControlHandler){
		AiproInternet.getUserInfo(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Logd("150303 - onSuccess - arg2 = " + arg2);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg2);
					// Only a body whose "success" is true stores the account and closes the
					// screen. A false or unparsable body leaves the screen open, and the dialog is
					// hidden in every case below.
					if (jsonObject.getBoolean("success")) {
						AccountInfoReturn loginReturnObject = (AccountInfoReturn)GsonDeal.jsonObjectFromString(arg2, AccountInfoReturn.class);
						UserInfoRecord.getInstance().setAccount(loginReturnObject.getData());
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				obstructControlHandler.ObstructDialogHide();
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				obstructControlHandler.ObstructDialogHide();
			}
		});
	}

	// Fills in the four-digit check code from the verification SMS
	public class SmsReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "pdus" extra holds one raw PDU per message part. Each part is decoded and
			// checked on its own.
			Bundle bundle = intent.getExtras();
			Logd("----------SmsReciver ----------onReceive");
			if (bundle != null) {
				Object[] oSmsObj=(Object[])bundle.get("pdus");
				for(Object pdu:oSmsObj){
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdu);
					
					Date timestamp = new Date(smsMessage.getTimestampMillis());          
				    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				    simpleDateFormat.format(timestamp);
					
					System.out
							.println("number:" + smsMessage.getOriginatingAddress() +
									"  time:" + smsMessage.getTimestampMillis());

					// Only messages from this one fixed sender address are searched for a code.
					if(smsMessage.getOriginatingAddress().equals("10650000000000")){
						// Takes the first run of four digits. For example, "code 4821, valid 5
						// min" fills in 4821. A later matching part overwrites an earlier one.
						Pattern pattern = Pattern.compile("[0-9]{4}");
						Matcher matcher=pattern.matcher(smsMessage.getDisplayMessageBody());

						if (matcher.find()) {
							mETCheckCode.setText(matcher.group());
						}
					}
				}
			}
		}
	}
}
