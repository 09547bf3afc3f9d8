/*
 * Settings screen for a network camera. Each camera setting is read with an HTTP GET to the
 * camera's CGI endpoint, shown in a radio group, checkbox or slider, and written back with another
 * GET when the user changes it. initMember fetches the firmware version first, sets isRenvevelDVR
 * from it, and only then starts the getters, several of which pick their URL or value from that
 * flag. Each getter checks the widget from the reply before it attaches the widget's listener. The
 * toggle settings keep a boolean mirror of the camera's state, and the matching set method inverts
 * it after a successful write.
 */
package com.renvevel.aiproforremote.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.AboutAct;
import com.renvevel.aiproforremote.activity.AdjustTime;
import com.renvevel.aiproforremote.activity.DeviceSettingAct;
import com.renvevel.aiproforremote.activity.HelpAct;
import com.renvevel.aiproforremote.activity.SDStatus;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.GetRecordStatus;
import com.renvevel.aiproforremote.function.SharedPreferencesDeal;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.util.StorageUtils;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.FlowRadioGroup;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

public class SettingFragment extends MainFragment implements
		TopFunctionBarInterface, View.OnClickListener {
	private int mFlicker = 0;
	private int mFlickerRet = 0;
	private int mAWB = 0;
	private int mAWBRet = 0;
	private int mMTD = 0;
	private int mMTDRet = 0;
	private int mVideores = 0;
	private int mVideoresRet = 0;
	private int mImageres = 0;
	private int mImageresRet = 0;
	/**
	 * Current exposure step on the 0 to 12 scale shared by getEV and the slider. The slider
	 * compares against it so that a release at an unchanged position sends nothing.
	 */
	private int mEVRet = 0;
	private String mFWVersionRet = "";

	/**
	 * These mirror the camera or preference state, and the toggle setters send the opposite of the
	 * stored value. Each is seeded by its getter. The three camera-backed ones are inverted only
	 * in the success callback, while mDownloadSDCardStatus is inverted at once.
	 */
	private boolean mSoundStatus = false;
	private boolean mDownloadSDCardStatus = false;
	private boolean mMotionDetectionStatus = false;
	private boolean mUpsideDownStatus = false;

	private Spinner flickerfrequency, AWB, motiondetection, imageResolution,
			videoResolution;
	private ArrayAdapter<String> flickerfrequencyAdapter, AWBAdapter,
			motiondetectionAdapter, imageResolutionAdapter,
			videoResolutionAdapter;
	private boolean MenuRefresh = false;

	TopFunctionBar topFunctionBar;

	FlowRadioGroup rg_recordTime, rg_videoRes, rg_gsensor, rg_lcdPowerSave,
			rg_dateStamp, rg_dateFormat;
	TextView tv_FwVer, tv_Sn;
	CheckBox cb_sound, cb_sdcard, cb_moveCheck, cb_motionDetection,
			cb_upsidedown, cb_stopCar, cb_record, cb_download, cb_upload;
	CheckBox cb_adas, cb_dog, cb_powerOnSound;

	RelativeLayout rl_wifi, rl_reset, rl_download, rl_edog, rl_sdcard, rl_upload,
			rl_forbid;
	private SeekBar exposure;

	private ProgressDialog progressDialog;
	/**
	 * Message codes that handler treats alike. The values serve only as switch labels in the shown
	 * code.
	 */
	public final static int ADJUST_TIME_FLAG = 0x0110;
	public final static int FORMAT_FLAG = 0x0120;
	boolean firstGetSetting = false;
	int requestNumTotal = 7;
	int requestNumSend = 0;
	/**
	 * Starts true and is overwritten by initMember when the firmware reply arrives. Every reader
	 * checks it at call time, so the reset dialog, which can be confirmed before that reply, uses
	 * the true-branch URL until then.
	 */
	private boolean isRenvevelDVR = true;

	/**
	 * Both known codes end the same way: the progress dialog is closed and the field is cleared,
	 * so a later message needs a newly assigned dialog. Any other code is ignored.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADJUST_TIME_FLAG:
				progressDialog.dismiss();
				progressDialog = null;
				break;
			case FORMAT_FLAG:
				progressDialog.dismiss();
				progressDialog = null;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The firmware version is fetched first, and the other getters run only inside its success
	 * callback. getMuteStatus picks its URL and getDateStamp its value from isRenvevelDVR, so
	 * they must not run before it is set. If the reply lacks the version or the request fails, no
	 * setting is loaded and no listener is attached.
	 */
	@Override
	public void initMember() {
		// The query ends in "Camera.Menu." so that a property name can be appended to it. Only
		// FWversion is appended here, and the host comes from CameraCommand.getCameraIp rather
		// than Application.DVR_IP.
		String url_begin = new String("http://" + CameraCommand.getCameraIp()
				+ "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.");
		String _url;
		_url = url_begin + "FWversion";
		AiproInternet.AsyncHttpGet(_url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				if (response != null && response.contains("Camera.Menu.FWversion=")) {
					// con[1] is the text after the key.
					String con[] = response.split("Camera.Menu.FWversion=");
					// con[1] keeps everything after the key, including any trailing line break.
					// That does not matter here, because FwVer is only tested with contains.
					Application.FwVer = new String(con[1]);
					Logd("LHP initMember vsrsion: " + Application.FwVer);
					// The "RR530" substring is what sets the Renvevel branch. The value is also
					// persisted, because findWidget reads it on the next creation to choose which
					// options to show.
					if (Application.FwVer.contains("RR530")) {
						SharedPreferencesDeal.getInstance().setKeyValue(
								"isRenvevelDVR", true);
						isRenvevelDVR = true;
					} else {
						SharedPreferencesDeal.getInstance().setKeyValue(
								"isRenvevelDVR", false);
						isRenvevelDVR = false;
					}
					getMuteStatus();
					getUpsideDown();
					getVideoRes();
					getVideoRecordLength();
					getGSenser();
					getMotionDetection();
					getLCDPowe();
					getDateStamp();
					getDateFormat();
					getEV();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {

			}
		});
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.mine_common_set;
	}

	@Override
	public void findWidget() {

		// These six views share the fragment's onClick, which dispatches on view id. rl_wifi gets
		// its listener here, before its field is assigned further down.
		mView.findViewById(R.id.rl_about).setOnClickListener(this);
		mView.findViewById(R.id.rl_help).setOnClickListener(this);
		mView.findViewById(R.id.rl_wifi).setOnClickListener(this);
		mView.findViewById(R.id.bt_SDManager).setOnClickListener(this);
		mView.findViewById(R.id.bt_adjustTime).setOnClickListener(this);
		mView.findViewById(R.id.bt_format).setOnClickListener(this);


		// setResponse(this) routes bar events to the four empty TopFunctionBarInterface callbacks
		// below, so the bar has no effect on this screen.
		topFunctionBar = (TopFunctionBar) mView
				.findViewById(R.id.act_main_topfunctionbar);
		topFunctionBar.setResponse(this);
		topFunctionBar.hideBackBtn();
		rg_recordTime = (FlowRadioGroup) mView.findViewById(R.id.rg_recordTime);
		rg_videoRes = (FlowRadioGroup) mView.findViewById(R.id.rg_videoRes);
		rg_gsensor = (FlowRadioGroup) mView.findViewById(R.id.rg_gsensor);
		rg_lcdPowerSave = (FlowRadioGroup) mView.findViewById(R.id.rg_lcdPowerSave);
		rg_dateStamp = (FlowRadioGroup) mView.findViewById(R.id.rg_dateStamp);
		rg_dateFormat = (FlowRadioGroup) mView.findViewById(R.id.rg_dateFormat);

		exposure = (SeekBar) mView.findViewById(R.id.ExposureseekBar1);
		// A maximum of 12 gives thirteen positions, 0 to 12, matching the thirteen replies that
		// getEV maps.
		exposure.setMax(12);
		exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						// The value is read only when the finger lifts, so dragging sends one
						// request at most. mEVRet is updated before the request is queued, and a
						// failed request does not restore it.
						int pos1 = exposure.getProgress();
						if (mEVRet != pos1) {
							mEVRet = pos1;
							// When the command URL is null, nothing is sent, but mEVRet already
							// holds the new position.
							URL url = CameraCommand.commandSetEVUrl(mEVRet);
							if (url != null) {
								new CameraSettingsSendRequest().execute(url);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
					}
				});
		// These checkboxes get their listeners only inside their getters' success callbacks. Until
		// a reply arrives, tapping one changes only its look.
		cb_sound = (CheckBox) mView.findViewById(R.id.cb_sound);
		cb_sdcard = (CheckBox) mView.findViewById(R.id.cb_sdcard);
		cb_motionDetection = (CheckBox) mView.findViewById(R.id.cb_motion_detection);
		cb_upsidedown = (CheckBox) mView.findViewById(R.id.cb_upsidedown);
		tv_FwVer = (TextView) mView.findViewById(R.id.tv_FwVer);
		tv_Sn = (TextView) mView.findViewById(R.id.tv_Sn);

		// 隐藏     下载  功能
		rl_download = (RelativeLayout) mView.findViewById(R.id.rl_download);
		rl_sdcard = (RelativeLayout) mView.findViewById(R.id.rl_sdcard);
		// The SD row is shown only when the debug flag is on and the phone has a card. Otherwise
		// it keeps the visibility set by the layout.
		if (StorageUtils.DEBUGSTORAGEFUNC && StorageUtils.isHaveSDCard(getActivity())){
			rl_sdcard.setVisibility(View.VISIBLE);
		}

		// 隐藏    上传 下载    功能
		rl_upload = (RelativeLayout) mView.findViewById(R.id.rl_upload);
		rl_forbid = (RelativeLayout) mView.findViewById(R.id.rl_forbid);
		// The forbid, upload and download rows are hidden, but their checkboxes are still found
		// and, for download, still wired below.
		rl_forbid.setVisibility(View.GONE);
		// 隐藏    上传 下载    功能
		rl_upload.setVisibility(View.GONE);
		rl_download.setVisibility(View.GONE);
		cb_download = (CheckBox) mView.findViewById(R.id.cb_download);
		cb_upload = (CheckBox) mView.findViewById(R.id.cb_upload);

		rl_wifi = (RelativeLayout) mView.findViewById(R.id.rl_wifi);
		rl_edog = (RelativeLayout) mView.findViewById(R.id.rl_edog);

		// Both checkboxes are restored from the remote preferences, with false when the key is
		// absent. They are set before any listener exists, so restoring does not rewrite the
		// preference.
		if (SharedPreferencesDealRemote.getInstance().getKeyValue(
				"download_by_takePhoto", false)) {
			cb_download.setChecked(true);
		}

		if (SharedPreferencesDealRemote.getInstance().getKeyValue(
				"upload_auto", false)) {
			cb_upload.setChecked(true);
		}

		cb_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box calls pathTransform with "photo.txt" before the preference is
				// saved. Unchecking only clears the preference.
				if (isChecked) {
					DeviceAllInfo.getInstance().pathTransform("photo.txt");
					SharedPreferencesDealRemote.getInstance().setKeyValue(
							"download_by_takePhoto", true);
				} else {
					SharedPreferencesDealRemote.getInstance().setKeyValue(
							"download_by_takePhoto", false);
				}
			}
		});

		rl_reset = (RelativeLayout) mView.findViewById(R.id.rl_reset);
		rl_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset runs only after confirmation in a CustomDialog. Cancel just closes the
				// dialog.
				CustomDialog.Builder bulider = new CustomDialog.Builder(getActivity());
				final CustomDialog dialog = bulider
						.setTitle(Application.getAppString(R.string.reset))
						.setMessage(
								Application.getAppString(R.string.tip_sure))
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton(
								Application.getAppString(R.string.confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// setStandby runs before the URL is built, so an active
										// recording is stopped and a second passes inside this
										// click handler before the reset request is queued.
										setStandby();
										String url;
										// The two branches differ in path, property and value.
										// When isRenvevelDVR is false, the fixed
										// /cgi-bin/Config.cgi path with ResetSetup=YES is used;
										// when it is true, CameraCommand.CGI_PATH with
										// FactoryReset=Camera is used.
										if (!isRenvevelDVR)
											url = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?property=ResetSetup&action=set&value=YES";
										else
											url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=FactoryReset&value="
													+ "Camera";
										AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {

														@Override
														public void onSuccess(
																int statusCode,
																Header[] headers,
																String response) {
															Logd("-------- LHP onSuccess:" + response);
															Application.showToast(R.string.message_setting_succeed);
														}

														@Override
														public void onFailure(
																int statusCode,
																Header[] headers,
																String response,
																Throwable error) {
															Application.showToast(R.string.message_setting_failed);
														}
													});
										// The dialog closes as soon as the request is queued. The
										// outcome is reported only by the toast in the response
										// handler.
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								Application.getAppString(R.string.cancel2),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
		});

		// Some option should be hidden on Renvevel Dvr
		if (SharedPreferencesDeal.getInstance().getKeyValue(
				"isRenvevelDVR", false)) {
			// On the Renvevel device, 720P60, 1440P30, 1080P60, upside-down and the logo stamp are
			// hidden. The date-format OFF option and 720P30 are shown. The else branch is the
			// exact reverse.
			mView.findViewById(R.id.rb_videores7260).setVisibility(View.GONE);
			mView.findViewById(R.id.rb_videores1440).setVisibility(View.GONE);
			mView.findViewById(R.id.rl_upsidedown).setVisibility(View.GONE);
			mView.findViewById(R.id.rg_dateStamp_L).setVisibility(View.GONE);

			mView.findViewById(R.id.rg_dateFormat_F).setVisibility(View.VISIBLE);

			mView.findViewById(R.id.rb_videores72).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.rb_videores108060).setVisibility(View.GONE);
		} 
		else {
			mView.findViewById(R.id.rb_videores7260).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.rb_videores1440).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.rl_upsidedown).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.rg_dateStamp_L).setVisibility(View.VISIBLE);

			mView.findViewById(R.id.rg_dateFormat_F).setVisibility(View.GONE);

			mView.findViewById(R.id.rb_videores72).setVisibility(View.GONE);
			mView.findViewById(R.id.rb_videores108060).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void initWidget() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// This only opens AdjustTime; no request is sent from here.
		case R.id.bt_adjustTime:
			Intent intent_adjust = new Intent(getActivity(), AdjustTime.class);
			startActivity(intent_adjust);
			break;
		case R.id.bt_format:
			new CustomDialog.Builder(getActivity())
					.setIcon(R.drawable.ic_launcher)
					.setTitle(Application.getAppString(R.string.formatTF))
					.setMessage(Application.getAppString(R.string.tip_sure))
					.setPositiveButton(
							Application.getAppString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The dialog is dismissed before setStandby. setStandby may
									// still hold this thread for a second, so the screen may not
									// redraw until the format request is queued.
									dialog.dismiss();

									setStandby();
									// A null format URL sends nothing and shows no toast, so the
									// user gets no feedback.
									URL url = CameraCommand.commandSetFormatUrl();
									if (url != null) {
										Logd("-------- LHP commandSetFormatUrl\ufffd\ufffd" + url);
										AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															String response) {
														Logd("-------- LHP onSuccess:" + response);
														Application.showToast(R.string.message_setting_succeed);
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															String response,
															Throwable error) {
														Application.showToast(R.string.message_setting_failed);
													}

												});
									}
								}
							})
					.setNegativeButton(
							Application.getAppString(R.string.cancel2),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		
		case R.id.bt_SDManager:
			// A new AsyncHttpClient is used on each tap, instead of AiproInternet, to ask whether
			// the camera reports an SD card.
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.SDIsExist";
			client.get(url, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
					Application.showToast(Application.getAppString(R.string.tip_check_sd_failure));
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					Logd("---------- LHP onSuccess:" + s);
					// Any occurrence of "true", in any case, anywhere in the reply opens SDStatus.
					// Any other reply, or a failed request, shows the same check-failure toast.
					if (s.toLowerCase().contains("true")) {
						Intent intent_sd = new Intent(getActivity(), SDStatus.class);
						startActivity(intent_sd);
					} else {
						Application.showToast(Application.getAppString(R.string.tip_check_sd_failure));
					}
				}
			});
			break;
			
		case R.id.rl_wifi:
			intent = new Intent(getActivity(), DeviceSettingAct.class);
			startActivity(intent);
			break;
		case R.id.rl_help:
			Intent help = new Intent(getActivity(), HelpAct.class);
			startActivity(help);
			break;
		case R.id.rl_about:
			Intent about = new Intent(getActivity(), AboutAct.class);
			startActivity(about);
			break;
		default:
			break;
		}
	}

	private void showSuccess() {
	}

	/**
	 * Sends the record command only when the status reads "Recording" and marks the camera as
	 * standing by, so the next setting does not toggle recording on again; then pauses one second
	 * before returning. The pause runs on the calling thread, and every caller here is a click or
	 * check listener, so the screen stays frozen for that second. The setting request is sent only
	 * after it.
	 */
	private void setStandby() {
		// 如果在录制设置  先停止录制
		if (Application.mRecordStatus.equals("Recording")) {
			URL mURL = CameraCommand.commandCameraRecordUrl();
			if (mURL != null) {
				new CameraCommand.SendRequest(false).execute(mURL);
				Application.mRecordStatus = "Standby";
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private class CameraSettingsSendRequest extends CameraCommand.SendRequest {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClickBack() {

	}

	@Override
	public void onClickTextBtn() {

	}

	@Override
	public void onClickMore(boolean bState) {

	}

	@Override
	public void onClickFunctionBtn() {

	}

	/**
	 * Starts a GetRecordStatus task on each call. cb_sdcard is seeded and wired only under the
	 * debug storage flag, so otherwise it has no listener.
	 */
	@Override
	public void initOther() {
		GetRecordStatus get = new GetRecordStatus();
		get.execute();

		if (StorageUtils.DEBUGSTORAGEFUNC){
			getDownloadSDCardStatus();
		}
	}

	public void getGSenser() {
		URL url = CameraCommand.commandGetGSensor();
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-----LHP getGSenser---onSuccess:" + response);
							try {
								// The index of "=" is taken from the original reply but applied to
								// its uppercased copy. When there is no "=", indexOf gives -1 and
								// the whole reply is kept.
								String param = response.toUpperCase()
										.substring(response.indexOf("=") + 1);
								param = replaceBlank(param);
								Logd("-----getGSenser---onSuccess2:" + param);
								int level = 0;
								// The level is the single character at index 5. For "LEVEL3",
								// substring(5,6) is "3", and level 3 is below 4, so rb_gsensor2 is
								// checked. A non-digit there throws, the catch skips the check,
								// and the listener is still attached.
								if (param.contains("LEVEL")) {
									level = Integer.valueOf(param.substring(5,
											6));
								}
								// OFF is tested first because level stays 0 for it and would
								// otherwise fall into the lowest band. Any other reply without
								// LEVEL also leaves level 0 and checks rb_gsensor3.
								if (param.equals("OFF")) {
									rg_gsensor.check(R.id.rb_gsensor0);
								} else if (level < 2) {
									rg_gsensor.check(R.id.rb_gsensor3);
								} else if (level < 4) {
									rg_gsensor.check(R.id.rb_gsensor2);
								} else {
									rg_gsensor.check(R.id.rb_gsensor1);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// The listener is attached after the reply is applied, so the
							// programmatic check above does not send a set request. Each
							// successful read replaces the previous listener.
							rg_gsensor
									.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												RadioGroup group, int checkedId) {
											// Button to value: rb_gsensor0 sends OFF, rb_gsensor3
											// sends LEVEL0, rb_gsensor2 sends LEVEL2 and
											// rb_gsensor1 sends LEVEL4. Each value falls back into
											// its own band when read, because 0 is below 2, 2 is
											// below 4 and 4 is neither.
											switch (rg_gsensor
													.getCheckedRadioButtonId()) {
											case R.id.rb_gsensor0:
												setGSenser("OFF");
												break;
											case R.id.rb_gsensor3:
												setGSenser("LEVEL0");
												break;
											case R.id.rb_gsensor2:
												setGSenser("LEVEL2");
												break;
											case R.id.rb_gsensor1:
												setGSenser("LEVEL4");
												break;
											default:
												break;
											}
										}
									});
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
						}
					});
		}
	}

	public void getEV() {
		URL url = CameraCommand.commandGetEV();
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-----LHP commandGetEV---onSuccess:"
									+ response);
							try {
								String param = response.toUpperCase()
										.substring(response.indexOf("=") + 1);
								param = replaceBlank(param);
								// The thirteen accepted replies map to positions 12 down to 0,
								// with EV0 at 6, which is the middle of the slider. A reply
								// outside the table leaves mEVRet unchanged, so the slider moves
								// to the last known step, 0 at first.
								if (param.equals("EVP200")) {
									mEVRet = 12;
								} else if (param.equals("EVP167")) {
									mEVRet = 11;
								} else if (param.equals("EVP133")) {
									mEVRet = 10;
								} else if (param.equals("EVP100")) {
									mEVRet = 9;
								} else if (param.equals("EVP067")) {
									mEVRet = 8;
								} else if (param.equals("EVP033")) {
									mEVRet = 7;
								} else if (param.equals("EV0")) {
									mEVRet = 6;
								} else if (param.equals("EVN033")) {
									mEVRet = 5;
								} else if (param.equals("EVN067")) {
									mEVRet = 4;
								} else if (param.equals("EVN100")) {
									mEVRet = 3;
								} else if (param.equals("EVN133")) {
									mEVRet = 2;
								} else if (param.equals("EVN167")) {
									mEVRet = 1;
								} else if (param.equals("EVN200")) {
									mEVRet = 0;
								}
								// setProgress does not trigger onStopTrackingTouch, so applying
								// the camera's value here sends no set request.
								exposure.setProgress(mEVRet);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
						}
					});
		}
	}

	/**
	 * Unlike setDateFormat, setVideoRes, setDateStamp and setVideoRecordLength, this does not call
	 * setStandby first, so a running recording is left alone. A null URL sends nothing and shows
	 * no toast.
	 */
	public void setGSenser(String param) {
		URL url = CameraCommand.commandSetGSensor(param);
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-------- LHP onSuccess:" + response);
							Application
									.showToast(R.string.message_setting_succeed);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
							Application
									.showToast(R.string.message_setting_failed);
						}
					});
		}
	}

	/**
	 * Like setGSenser, this sends without calling setStandby, and a null URL produces no toast.
	 */
	public void setLCDPower(String param) {
		URL url = CameraCommand.commandSetLCDPower(param);
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-------- LHP onSuccess:" + response);
							Application
									.showToast(R.string.message_setting_succeed);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
							Application
									.showToast(R.string.message_setting_failed);
						}
					});
		}
	}

	/**
	 * setStandby runs before the URL is built, so an active recording is stopped and a second
	 * passes before the request is queued.
	 */
	public void setDateFormat(String param) {
		setStandby();
		URL url = CameraCommand.commandSetDateFormat(param);
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-------- LHP onSuccess:" + response);
							Application
									.showToast(R.string.message_setting_succeed);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
							Application
									.showToast(R.string.message_setting_failed);
						}
					});
		}
	}

	public void getVideoRecordLength() {
		URL url = CameraCommand.commandGetLoopingVideo();
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-----LHP getVideoRecordLength---onSuccess:" + response);
							try {
								// The end index is searched in the original-case reply, so the
								// reply must contain "MIN" in capitals. For "...=3MIN" the slice
								// is "3" and rb2 is checked. A lowercase unit makes substring
								// throw, the catch leaves the group as it is, and the listener is
								// still attached.
								String param = response.toUpperCase().substring(response.indexOf("=") + 1, response.indexOf("MIN"));
								Logd("-----getVideoRecordLength---onSuccess2:" + param);
								if (param.equals("1")) {
									rg_recordTime.check(R.id.rb1);
								} else if (param.equals("3")) {
									rg_recordTime.check(R.id.rb2);
								} else if (param.equals("5")) {
									rg_recordTime.check(R.id.rb3);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// Wired after the reply is applied, so the check above does not echo a
							// set request. The listener sends the same unit text that the read
							// expects: 1MIN, 3MIN or 5MIN.
							rg_recordTime
									.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												RadioGroup group, int checkedId) {
											switch (rg_recordTime
													.getCheckedRadioButtonId()) {
											case R.id.rb1:
												setVideoRecordLength("1MIN");
												break;
											case R.id.rb2:
												setVideoRecordLength("3MIN");
												break;
											case R.id.rb3:
												setVideoRecordLength("5MIN");
												break;
											default:
												break;
											}
										}
									});
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String response, Throwable error) {
						}
					});
		}
	}

	public void getVideoRes() {
		URL url = CameraCommand.commandGetVideoRes();
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-----LHP getVideoRes---onSuccess:" + response);
							try {
								// replaceBlank strips the line break and spaces, so a reply such
								// as "=1080P30\r\n" compares equal to "1080P30". An unknown value
								// leaves the group unchanged.
								String param = response.toUpperCase()
										.substring(response.indexOf("=") + 1);
								Logd("-----commandGetVideoRes---onSuccess2:" + param);
								param = replaceBlank(param);
								if (param.equals("1080P30")) {
									rg_videoRes.check(R.id.rb_videores80);
								} else if (param.equals("720P30")) {
									rg_videoRes.check(R.id.rb_videores72);
								} else if (param.equals("720P60")) {
									rg_videoRes.check(R.id.rb_videores7260);
								} else if (param.equals("1440P30")) {
									rg_videoRes.check(R.id.rb_videores1440);
								} else if (param.equals("1080P60")) {
									rg_videoRes.check(R.id.rb_videores108060);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// Each button sends the same text that the read maps back to it.
							// Buttons hidden by findWidget can still be checked by the read if the
							// camera reports their value.
							rg_videoRes
									.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												RadioGroup group, int checkedId) {
											switch (rg_videoRes
													.getCheckedRadioButtonId()) {
											case R.id.rb_videores1440:
												setVideoRes("1440P30");
												break;
											case R.id.rb_videores108060:
												setVideoRes("1080P60");
												break;
											case R.id.rb_videores80:
												setVideoRes("1080P30");
												break;
											case R.id.rb_videores7260:
												setVideoRes("720P60");
												break;
											case R.id.rb_videores72:
												setVideoRes("720P30");
												break;
											default:
												break;
											}
										}
									});
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String response, Throwable error) {
						}
					});
		}
	}

	public void getDateStamp() {
		// Read through the same property commandSetDateStamp writes, on both devices.
		URL url = CameraCommand.commandGetDateStamp();
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-----LHP getDateStamp---onSuccess:" + response);
							try {
								// The reply is uppercased before the comparisons, so the
								// mixed-case values sent by the listener below match here.
								String param = response.toUpperCase()
										.substring(response.indexOf("=") + 1);
								Logd("-----getDateStamp---onSuccess2:" + param);
								param = replaceBlank(param);
								if (param.equals("DATE+TIME") || param.equals("DATE+LOGO")) {
									rg_dateStamp.check(R.id.rg_dateStamp_DandV);
								} else if (param.equals("DATE")) {
									rg_dateStamp.check(R.id.rg_dateStamp_D);
								} else if (param.equals("OFF")) {
									rg_dateStamp.check(R.id.rg_dateStamp_F);
								} else if (param.equals("LOGO")) {
									rg_dateStamp.check(R.id.rg_dateStamp_L);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// Attached after the read so that the programmatic check does not send
							// a set request. Every set here goes through setDateStamp, which stops
							// an active recording first.
							rg_dateStamp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(
														RadioGroup group,
														int checkedId) {
													switch (rg_dateStamp.getCheckedRadioButtonId()) {
													// The same button writes a different value per
													// device: "DATE+Logo" on non-Renvevel and "DATE+TIME"
													// on Renvevel. Reading maps both back to it.
													case R.id.rg_dateStamp_DandV:
														if (!isRenvevelDVR)
															setDateStamp("DATE+Logo");
														else
															setDateStamp("DATE+TIME");
														break;
													case R.id.rg_dateStamp_D:
														setDateStamp("DATE");
														break;
													case R.id.rg_dateStamp_L:
														// The value is sent as "Logo" and read back
														// uppercased as LOGO, which maps to rg_dateStamp_L.
														setDateStamp("Logo");
														break;
													case R.id.rg_dateStamp_F:
														setDateStamp("OFF");
														break;
													default:
														break;
													}
												}
											});
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String response, Throwable error) {
						}
					});
		}
	}

	public void getMotionDetection() {

		// The URL is built directly from DVR_IP and CGI_PATH rather than through a CameraCommand
		// helper, so it does not depend on the camera IP that initMember uses.
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.MTD";

		AiproInternet.AsyncHttpGet(
				url,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String response) {
						Logd("-------- LHP MTD onSuccess:" + response);
						// Only a reply containing "=off", in any case, counts as disabled.
						// Anything else, including an unexpected value, checks the box and marks
						// detection on.
						if (response.toLowerCase().contains("=off")) {
							mMotionDetectionStatus = false;
							cb_motionDetection.setChecked(false);
						} else {
							mMotionDetectionStatus = true;
							cb_motionDetection.setChecked(true);
						}
						cb_motionDetection
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										setMotionDetection();
									}
								});
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {
					}
				}
		);
	}

	/**
	 * Runs for both device types, although findWidget hides its row when isRenvevelDVR was stored
	 * as true.
	 */
	public void getUpsideDown() {

		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.Upsidedown";

		AiproInternet.AsyncHttpGet(
				url,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String response) {
						Logd("--------LHP Upsidedown onSuccess:" + response);
						// Only "=normal", in any case, counts as not flipped. Any other reply
						// checks the box and sets mUpsideDownStatus.
						if (response.toLowerCase().contains("=normal")) {
							mUpsideDownStatus = false;
							cb_upsidedown.setChecked(false);
						} else {
							mUpsideDownStatus= true;
							cb_upsidedown.setChecked(true);
						}
						cb_upsidedown
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										setUpsideDown();
									}
								});
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {
					}
				}
		);
	}

	public void getLCDPowe() {
		// Read through the same property setLCDPower writes, on both devices.
		URL url = CameraCommand.commandGetLCDPower();
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-----LHP getLCDPowe---onSuccess:" + response);
							try {
								// replaceBlank removes the trailing line break before the exact
								// comparisons. A value outside OFF, 30SEC, 1MIN and 5MIN leaves
								// the group as it was.
								String param = response.toUpperCase()
										.substring(response.indexOf("=") + 1);
								param = replaceBlank(param);
								Logd("-----getLCDPower---onSuccess2:" + param);
								if (param.equals("OFF")) {
									rg_lcdPowerSave
											.check(R.id.rg_lcdPowerSave_off);
								} else if (param.equals("30SEC")) {
									rg_lcdPowerSave
											.check(R.id.rg_lcdPowerSave_30);
								} else if (param.equals("1MIN")) {
									rg_lcdPowerSave
											.check(R.id.rg_lcdPowerSave_1);
								} else if (param.equals("5MIN")) {
									rg_lcdPowerSave
											.check(R.id.rg_lcdPowerSave_5);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// Wired after the reply is applied. Each button sends the same text
							// that the read maps back to it, and setLCDPower sends it without
							// stopping recording.
							rg_lcdPowerSave
									.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												RadioGroup group, int checkedId) {
											switch (rg_lcdPowerSave
													.getCheckedRadioButtonId()) {
											case R.id.rg_lcdPowerSave_off:
												setLCDPower("OFF");
												break;
											case R.id.rg_lcdPowerSave_30:
												setLCDPower("30SEC");
												break;
											case R.id.rg_lcdPowerSave_1:
												setLCDPower("1MIN");
												break;
											case R.id.rg_lcdPowerSave_5:
												setLCDPower("5MIN");
												break;
											default:
												break;
											}
										}
									});
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
						}
					});
		}
	}

	public void getDateFormat() {
		URL url = CameraCommand.commandGetDateFormat();
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-----LHP getDateFormat---onSuccess:" + response);
							try {
								String param = response.toUpperCase()
										.substring(response.indexOf("=") + 1);
								param = replaceBlank(param);
								// This reading also drives the date-format group. rg_dateFormat_F
								// is visible only on the Renvevel device.
								Logd("-----getLCDPower---onSuccess2:" + param);
								if (param.equals("OFF")) {
									rg_dateFormat
											.check(R.id.rg_dateFormat_F);
								} else if (param.equals("YMD")) {
									rg_dateFormat
											.check(R.id.rg_dateFormat_YMD);
								} else if (param.equals("MDY")) {
									rg_dateFormat
											.check(R.id.rg_dateFormat_MDY);
								} else if (param.equals("DMY")) {
									rg_dateFormat
											.check(R.id.rg_dateFormat_DMY);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// Attached after the read so that checking a button from the reply
							// does not resend it. Each choice goes through setDateFormat, which
							// stops an active recording first.
							rg_dateFormat
									.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												RadioGroup group, int checkedId) {
											switch (rg_dateFormat
													.getCheckedRadioButtonId()) {
											case R.id.rg_dateFormat_F:
												setDateFormat("OFF");
												break;
											case R.id.rg_dateFormat_YMD:
												setDateFormat("YMD");
												break;
											case R.id.rg_dateFormat_MDY:
												setDateFormat("MDY");
												break;
											case R.id.rg_dateFormat_DMY:
												setDateFormat("DMY");
												break;
											default:
												break;
											}
										}
									});
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
						}
					});
		}
	}

	public void setVideoRecordLength(String param) {
		// setStandby stops an active recording and waits a second on this thread before the
		// loop-length request is queued.
		setStandby();
		URL url = CameraCommand.commandSetLoopingVideo(param);
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("--------LHP onSuccess:" + response);
							Application
									.showToast(R.string.message_setting_succeed);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
							Application
									.showToast(R.string.message_setting_failed);
						}
					});
		}
	}

	public void setVideoRes(String param) {
		// Same order as setVideoRecordLength: recording is stopped, then the resolution is sent,
		// and a null URL sends nothing.
		setStandby();
		URL url = CameraCommand.commandSetVideoRes(param);
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-------- LHP onSuccess:" + response);
							Application
									.showToast(R.string.message_setting_succeed);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
							Application
									.showToast(R.string.message_setting_failed);
						}

					});
		}
	}

	public void setDateStamp(String param) {
		// The value passed in keeps its case, such as "DATE+Logo" or "Logo". The getter compares
		// uppercased replies, so either case reads back.
		setStandby();
		URL url = CameraCommand.commandSetDateStamp(param);
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Logd("-------- LHP onSuccess:" + response);
							Application
									.showToast(R.string.message_setting_succeed);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
							Application
									.showToast(R.string.message_setting_failed);
						}
					});
		}
	}

	/**
	 * The property depends on the device: SoundRecord on the non-Renvevel camera and MuteStatus on
	 * the Renvevel one.
	 */
	public void getMuteStatus() {

		// Reads isRenvevelDVR at call time. initMember calls this only after setting the flag, so
		// the property matches the detected device.
		String url = "";
		if (!isRenvevelDVR)
			url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
					+ "?action=get&property=Camera.Menu.SoundRecord";
		else
			url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
					+ "?action=get&property=Camera.Menu.MuteStatus";

		Logd("LHP getMuteStatus  url: " + url);

		AiproInternet.AsyncHttpGet(
				url,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String response) {
						Logd("--------LHP getMuteStatus onSuccess:" + response);
						// mSoundStatus is true while sound is recorded: SoundRecord "=on", or
						// MuteStatus "=off" on the Renvevel camera. The checkbox (mute) shows its
						// inverse.
						if (response.toLowerCase().contains(isRenvevelDVR ? "=off" : "=on")) {
							mSoundStatus = true;
							cb_sound.setChecked(false);
						} else {
							mSoundStatus = false;
							cb_sound.setChecked(true);
						}
						// The listener ignores isChecked and lets setVideoSound choose the value
						// from mSoundStatus. It is attached after the checkbox is set from the
						// reply, so that first setChecked sends nothing.
						cb_sound
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										setVideoSound();
									}
								});
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {
					}

				});
	}

	/**
	 * Seeds from the isUseSDCard preference, with false when absent, before attaching the
	 * listener, so restoring the checkbox does not flip the preference.
	 */
	public void getDownloadSDCardStatus() {
		if (SharedPreferencesDeal.getInstance().getKeyValue("isUseSDCard", false)){
			mDownloadSDCardStatus = true;
			cb_sdcard.setChecked(true);
		}else{
			mDownloadSDCardStatus = false;
			cb_sdcard.setChecked(false);
		}
		cb_sdcard
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				setDownloadSDCardStatus();
			}
		});
	}

	/**
	 * Sends the opposite of the current state: OFF or ON on the non-Renvevel camera, mute or unmute
	 * on the Renvevel one. The checkbox value is not consulted.
	 */
	public void setVideoSound() {
		String url, mValue;

		if (!isRenvevelDVR) {
			if (mSoundStatus)
				mValue = "OFF";
			else
				mValue = "ON";
			// When sound is recorded (mSoundStatus true), OFF is sent; otherwise ON is sent, on
			// the SoundRecord property.
			url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
					+ "?action=set&property=SoundRecord&value=" + mValue;
		} else {
			if (mSoundStatus)
				mValue = "mute";
			else
				mValue = "unmute";
			// When isRenvevelDVR is true, the property is Video and the value is mute or unmute.
			// This is read back by getMuteStatus through MuteStatus instead.
			url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
					+ "?action=set&property=Video&value=" + mValue;
		}
		AiproInternet.AsyncHttpGet(url,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String response) {
						Logd("-------- LHP onSuccess:" + response);
						Application
								.showToast(R.string.message_setting_succeed);
						// The mirror flips only on success. After a failure, the checkbox shows
						// the user's change while mSoundStatus keeps the old value, so the next
						// tap sends the same value again.
						mSoundStatus = !mSoundStatus;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {
						Application
								.showToast(R.string.message_setting_failed);
					}

				});
	}

	/**
	 * This writes the opposite of mDownloadSDCardStatus to both the isUseSDCard preference and
	 * StorageUtils.isUseSDCard, then inverts the field. Starting from false, one tap stores true
	 * in both places and leaves the field true.
	 */
	public void setDownloadSDCardStatus() {
		if (mDownloadSDCardStatus){
			SharedPreferencesDeal.getInstance().setKeyValue("isUseSDCard", false);
			StorageUtils.isUseSDCard = false;
			mDownloadSDCardStatus = mDownloadSDCardStatus ? false : true;
		}else{
			SharedPreferencesDeal.getInstance().setKeyValue("isUseSDCard", true);
			StorageUtils.isUseSDCard = true;
			mDownloadSDCardStatus = mDownloadSDCardStatus ? false : true;
		}
	}

	public void setMotionDetection() {
		String url, mValue;

		// Enabling always sends HIGH and disabling sends OFF. The getter treats any value other
		// than off as enabled, so HIGH reads back checked.
		if (!mMotionDetectionStatus) {
			mValue = "HIGH";
		} else {
			mValue = "OFF";
		}
		url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=MTD&value=" + mValue;

		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						Logd("-------- LHP onSuccess:" + response);
						Application.showToast(R.string.message_setting_succeed);
						// Inverted only on success. After a failure, the next change sends the
						// same value again.
						mMotionDetectionStatus = !mMotionDetectionStatus;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {
						Application.showToast(R.string.message_setting_failed);
					}

				}
		);
	}

	public void setUpsideDown() {
		String url, mValue;

		// The value is chosen from the mirror, not the checkbox: false sends Upsidedown and true
		// sends Normal. The set property is UpsideDown, while getUpsideDown reads
		// Camera.Menu.Upsidedown.
		if (!mUpsideDownStatus) {
			mValue = "Upsidedown";
		} else {
			mValue = "Normal";
		}
		url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=UpsideDown&value=" + mValue;

		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						Logd("-------- LHP onSuccess:" + response);
						Application.showToast(R.string.message_setting_succeed);
						// Inverted only when the camera answers with success, like the other
						// toggle setters.
						mUpsideDownStatus = !mUpsideDownStatus;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {
						Application.showToast(R.string.message_setting_failed);
					}

				}
		);
	}

	/**
	 * Removes every whitespace character from str and returns "" for null. For example, "
	 * 720P30\r\n" becomes "720P30". The getters need this so that their exact equals tests match.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The \s* alternative already covers tab, carriage return and newline. Its empty
			// matches remove nothing, so only whitespace is dropped.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
