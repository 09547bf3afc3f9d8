/*
 * Runs the account and firmware-update screen: it shows the login state and head image, sends each
 * button tap to another activity or action, logs the user out, and checks for and pushes DVR
 * firmware. On a Wi-Fi whose name contains "Renvevel", with no open command channel, showing the
 * screen connects the command and file sockets and runs updateBox2 1.5 s later. updateBox2 and the
 * bt_update_dvr tap find a stored package and, once confirmed, send stop commands and put a log
 * file and the firmware on the device. MainAct reports push progress back through
 * ICallbackUpdateComplete into progressDialog.
 */
package com.renvevel.aiproforremote.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevel.aiproforcloud.httpreturn.NormalReturn;
import com.renvevel.aiproforremote.activity.AboutAct;
import com.renvevel.aiproforremote.activity.HelpAct;
import com.renvevel.aiproforremote.activity.LoginAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.MineCamera;
import com.renvevel.aiproforremote.activity.ShopAct;
import com.renvevel.aiproforremote.activity.UserBasicInfoAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.ICallbackUpdateComplete;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.GsonDeal;
import com.renvevel.aiproforremote.function.NetImage;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.function.networkStatus;
import com.renvevel.aiproforremote.manager.CommandSocket;
import com.renvevel.aiproforremote.manager.FileSocket;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.widget.RoundAngleImageView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.jboss.netty.channel.ChannelFuture;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragmentCloud extends MainFragment implements ICallbackUpdateComplete{
	public MineFragmentCloud(){
		super(Application.getAppString(R.string.aipro_title_setting));
	}
	
	/**
	 * The one listener for every clickable view; findWidget attaches it, so initMember has to
	 * create it before findWidget runs.
	 */
	ClickEvent clickEvent;
	/**
	 * The push progress dialog shared by both confirm dialogs and the three callbacks; it is null
	 * until the first push is confirmed on a connected channel, and callback dismisses it without
	 * clearing it.
	 */
	ProgressDialog progressDialog = null;
	RoundAngleImageView iv_userImage;
	LinearLayout ll_userImage;
	TextView tv_loginOrOut,tv_logout;
	Button bt_set,bt_update,bt_share,bt_collect
	,bt_shop,bt_camera, bt_help, bt_about, bt_update_dvr,bt_update_dvr2;
	/**
	 * Loads the head image over the network in onResume when the thumbnail cache has no entry for
	 * the user.
	 */
	NetImage UserImage;
	public ArrayList<String> mStrList;

	@Override
	public boolean onBack() {
		return false;
	}
	
	@Override
	public void initMember() {
		// Registering this fragment as MainAct's update callback is what lets push completion and
		// progress reach callback, SetMaxValue and SetProgress.
		clickEvent = new ClickEvent();
		UserImage = new NetImage();
		((MainAct)getActivity()).iCallbackUpdateComplete = MineFragmentCloud.this;
	}
	
	@Override
	public void showFragment() {
		Logd("----MineFragmentCloud show!");
		//自动升级流程
		try {
			//已经连接了，不继续执行
			if (CommandSocket.getInstance().future != null
					&& CommandSocket.getInstance().future.getChannel().isConnected()) {
        		// An already open command channel ends the method here, so neither the reconnect
        		// below nor super.showFragment runs.
        		return;
     		}
     		WifiManager mWifiManager = (WifiManager)Application.getInstance().getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        	if(wifiInfo != null && wifiInfo.getSSID() != null) {
        		String wifiSSID = wifiInfo.getSSID();
        		wifiSSID = UtilAssist.getWifiNameFromSSID(wifiSSID);
   				// Here any SSID containing "Renvevel" counts as the DVR network. The update button
   				// further down requires it to start with "Renvevel" (index == 0).
   				int index = wifiSSID.indexOf("Renvevel");
				//连接上了Apical wifi
				if(index>=0){
        			//连接命令服务
           			CommandSocket.getInstance().connect();
        			//连接传输服务
        			FileSocket.getInstance().Connect();
        	
					// A one-shot timer: updateBox2 runs 1500 ms after both connects were started,
					// posted to the UI thread because it builds dialogs.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {			
						@Override
						public void run() {
							// Cancelling inside run ends the timer's thread after its single task.
							timer.cancel();
							MineFragmentCloud.this.getActivity().runOnUiThread(new Runnable() {		
								@Override
								public void run() {
									updateBox2();	
								}
							});
						}
					}, 1500);
					
				// The DVR path also returns without calling super.showFragment.
				return;
				}
        	}
     		
        } catch (Exception e) {
        }
		// Reached when the Wi-Fi is not the DVR's, the SSID is null, or any exception in the block
		// above was swallowed.
		super.showFragment();
	}

	@Override
	public void hideFragment() {
		Logd("----MineFragmentCloud hide!");
		super.hideFragment();
	}

	@Override
	public void initWidget() {
		
	}

	@Override
	public void findWidget() {
		// mView must already be inflated from the layout given by getLayoutViewId, since every
		// lookup here reads from it.
		bt_update_dvr2 = (Button) mView.findViewById(R.id.bt_update_dvr2);
		bt_update_dvr2.setOnClickListener(clickEvent);
		bt_shop = (Button) mView.findViewById(R.id.bt_shop);
		bt_shop.setOnClickListener(clickEvent);
		bt_camera = (Button) mView.findViewById(R.id.bt_camera);
		bt_camera.setOnClickListener(clickEvent);
		bt_help = (Button) mView.findViewById(R.id.bt_help);
		bt_help.setOnClickListener(clickEvent);
		bt_about = (Button) mView.findViewById(R.id.bt_about);
		bt_about.setOnClickListener(clickEvent);
		ll_userImage = (LinearLayout) mView.findViewById(R.id.ll_userImage);
		ll_userImage.setOnClickListener(clickEvent);
		iv_userImage = (RoundAngleImageView) mView.findViewById(R.id.iv_userImage);
		iv_userImage.setOnClickListener(clickEvent);
		tv_loginOrOut = (TextView) mView.findViewById(R.id.tv_loginOrOut);
		tv_loginOrOut.setOnClickListener(clickEvent);
		tv_logout = (TextView) mView.findViewById(R.id.tv_logout);
		tv_logout.setOnClickListener(clickEvent);
		bt_set = (Button) mView.findViewById(R.id.bt_set);
		bt_set.setOnClickListener(clickEvent);
		bt_update = (Button) mView.findViewById(R.id.bt_update);
		bt_update.setOnClickListener(clickEvent);
		bt_share = (Button) mView.findViewById(R.id.bt_share);
		bt_share.setOnClickListener(clickEvent);
		bt_collect = (Button) mView.findViewById(R.id.bt_collect);
		bt_collect.setOnClickListener(clickEvent);
		bt_update_dvr =(Button) mView.findViewById(R.id.bt_update_dvr);
		bt_update_dvr.setOnClickListener(clickEvent);
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_mine_cloud;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Dispatches on the tapped view's id; ids not listed fall through to default and do nothing.
	 */
	public class ClickEvent implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.bt_camera:
				Intent intentCamera = new Intent(getActivity(), MineCamera.class);
				getActivity().startActivity(intentCamera);
				break;
			case R.id.bt_help:
				Intent intentHelp = new Intent(getActivity(), HelpAct.class);
				getActivity().startActivity(intentHelp);
				break;
			case R.id.bt_about:
				Intent intentAbout = new Intent(getActivity(), AboutAct.class);
				getActivity().startActivity(intentAbout);
				break;
			// The image and its container open the user info screen only when the label does not
			// show the "not logged in" text, so the label text that onResume sets doubles as the
			// login state.
			case R.id.iv_userImage:
			case R.id.ll_userImage:
				
				if(!tv_loginOrOut.getText().toString()
						.equals(getActivity().getResources().getString(R.string.tv_nologin))){
					Intent intentUserInfo = new Intent(getActivity(), UserBasicInfoAct.class);
					getActivity().startActivity(intentUserInfo);
				}

				break;
			// The same label test chooses between the login screen and the user info screen.
			case R.id.tv_loginOrOut:
				if(tv_loginOrOut.getText().toString()
						.equals(getActivity().getResources().getString(R.string.tv_nologin))){
					Intent intentLogin = new Intent(getActivity(), LoginAct.class);
					getActivity().startActivity(intentLogin);
				}else{
					Intent intentUserInfo = new Intent(getActivity(), UserBasicInfoAct.class);
					getActivity().startActivity(intentUserInfo);
				}
				break;
			case R.id.tv_logout:
				
				logout();
				break;
			case R.id.bt_shop:
				Intent intentShop = new Intent(getActivity(), ShopAct.class);
				getActivity().startActivity(intentShop);
				break;
			// Only an SSID that starts with "Renvevel" blocks the server check; the toast asks the
			// user to leave the DVR Wi-Fi, download over Wi-Fi or 4G, reconnect, and then push.
			case R.id.bt_update:
				//如果wifi是APICAL,提示用户断开连接，用网络去下载固件
				WifiManager mWifiManager = (WifiManager)Application.getInstance().getSystemService(Context.WIFI_SERVICE);
		        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		        if(wifiInfo != null && wifiInfo.getSSID() != null) {
		           	String wifiSSID = wifiInfo.getSSID();
		           	wifiSSID = UtilAssist.getWifiNameFromSSID(wifiSSID);
		   			int index = wifiSSID.indexOf("Renvevel");
					//连接上了Apical wifi
					if(index == 0){
						Application.showToastLong("请断开与DVR的连接，在wifi或4G网络下下载最新固件版本，下载完后再与DVR连接，点击更新固件推送最新固件升级");
						break;
					}
		        }
				//获取版本信息
				Application.getInstance().getDvrVersion(true);
				break;
			// Pushes a package already downloaded for the 397 or 591A firmware family, after
			// checking it exists and differs from the running version.
			case R.id.bt_update_dvr:
				try{
					//查询本地是否有新的固件包
					String newest_ver = SharedPreferencesDealRemote.getInstance().getKeyValue("newest_ver", "");
					// newest_ver holds only the part after the last dot of a server version,
					// written by getDvrVersion when it finds the product's version.
					Logd("newest_ver:"+newest_ver);
					
					// Any other family gets the "wrong firmware model" toast in the else branch.
					if(Application.FwVer.contains("397.") 
							|| Application.FwVer.contains("591A.") ){
						// For a 397 device this is true only when newest_ver is empty or missing
						// from the 397 update folder; for a 591A device the first test is always
						// true, so the check moves on to the 591 folder.
						if(!Application.FwVer.contains("397.") 
								|| newest_ver.equals("") || !FileUtils.getInstance().
								isFilePathExist(FileSystemManager.getInstance().
										getFileUpdateDirectory()+newest_ver)){
							// A 397 device with no package stops here and never reaches the 591
							// folder check.
							if(Application.FwVer.contains("397.")){
								Application.showToast("没有找到更新程序");
								break;
							}
							// Example: a FwVer containing "591A." with newest_ver "12" needs
							// getFileUpdateDirectory591()+"12" to exist, or the tap ends with "no
							// update program found".
							if(!Application.FwVer.contains("591A.") 
									||newest_ver.equals("") || !FileUtils.getInstance().
									isFilePathExist(FileSystemManager.getInstance().
											getFileUpdateDirectory591()+newest_ver)){
								Application.showToast("没有找到更新程序");
								break;
							}
						}
						// The running version is the text after the last dot, e.g. "abc.397.12"
						// gives "12", which is then compared with newest_ver.
						String CurVersion = Application.FwVer.substring(Application.FwVer.lastIndexOf(".")+1, Application.FwVer.length());
						if(CurVersion.equals(newest_ver)){
							Application.showToast("当前固件版本已是最新，无需更新");
							break;
						}

						
						AlertDialog.Builder bulider;
						bulider = new AlertDialog.Builder(getActivity());
						bulider.setTitle("检查到本地有新版本")
							.setMessage("是否确认推送")
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// The progress dialog is only built on a live command channel;
									// without one a toast is shown, but the commands below are
									// still sent.
									if(CommandSocket.getInstance().future!=null
											&& CommandSocket.getInstance().future.getChannel().isConnected()){
										progressDialog = new ProgressDialog(getActivity());
										progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										progressDialog.setTitle("更新固件");
										progressDialog.setIcon(R.drawable.ic_launcher);
										progressDialog.setCancelable(false);
										progressDialog.setCanceledOnTouchOutside(false);
										progressDialog.setMessage("更新包推送到DVR中，请稍候...");
										progressDialog.show();
									}
									else{
										Application.showToast("请连接DVR！");
									}
									// The 397 folder is the default, and the 591 folder replaces
									// it when FwVer contains "591A" (here tested without the
									// trailing dot).
									String fileName = FileSystemManager.getInstance().
											getFileUpdateDirectory()+newest_ver;
									if(Application.FwVer.contains("591A") ){
										fileName = FileSystemManager.getInstance().
												getFileUpdateDirectory591()+newest_ver;
									}
									
									// The device is told an update is coming, recording and the
									// viewfinder are stopped, and only then are the log file and
									// the firmware put, in that order.
									AmbaDeviceCommand.notifyUpdate();
									AmbaDeviceCommand.stopRecord();
									AmbaDeviceCommand.StopViewFinder();
									try {
										//先发送一遍日志
										int FileSize_txt = (int)FileUtils.getInstance().
												getFileSize(FileSystemManager.getInstance().
														getFileDownDirectory()+"android_update.txt");
										AmbaDeviceCommand.putFile(FileSocket.getInstance().
												getMd5ByFile(new File(FileSystemManager.getInstance().
														getFileDownDirectory()+"android_update.txt")), 
														AmbaJsonCommand.ROOT_DIRECTORY+"android_update.txt", 
														FileSize_txt);
										// The long file size is narrowed to int, so the value is
										// exact only for files under 2 GiB.
										int FileSize = (int)FileUtils.getInstance().getFileSize(fileName);
										AmbaDeviceCommand.putFile(FileSocket.getInstance().getMd5ByFile(new File(fileName)), 
												AmbaJsonCommand.ROOT_DIRECTORY+"firmware1.bin", FileSize);
										// The firmware byte count is broadcast as "push_max_value"
										// rather than set on the dialog directly.
										UtilAssist.Util_SendBroadCast("push_max_value",FileSize);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								}
							});
						bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						});
						bulider.create().show();	
					}else{
						Application.showToast("当前固件型号不对");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// With a local package, a connected channel goes straight to updateBox2 and a missing
			// one opens the system Wi-Fi settings; without a package, the server is asked for the
			// zip build.
			case R.id.bt_update_dvr2:
				FileUtils fu = new FileUtils();
				if(fu.searchUpdatePacket()){
					ChannelFuture future = CommandSocket.getInstance().future;
					if(future!=null && future.getChannel().isConnected()){
						updateBox2();
					}
					else{//跳转到wifi设置界面
						// Opening Wi-Fi settings lets the user join the DVR network before tapping
						// again.
						Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						getActivity().startActivity(wifiSettingsIntent);
					}
				}else{
					getDvrVersionFromOld(true);
				}
				break;
			default:
				break;
			}
		}
		 /**
		  * 显示下载新版本的确认对话框
		  */
		 public void createAlertDialog(final String verStr,final String targetProduct,boolean isWifi){
			// The isWifi flag only changes the wording; confirming shows a cancellable progress
			// dialog that UpdateDvrDownload receives together with the version and product.
			AlertDialog.Builder bulider = new AlertDialog.Builder(getActivity());
			String tip;
			if(!isWifi){
				tip = "您当前的网络不在wifi中,确定下载？";
			}
			else{
				tip = "您当前的网络在wifi中,确定下载？";
			}
			bulider.setTitle("检查到有新版本")
				.setMessage(tip)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						ProgressDialog dialogHint = new ProgressDialog(getActivity());
						dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						dialogHint.setCancelable(true);
						dialogHint.setCanceledOnTouchOutside(true);
						dialogHint.setIcon(R.drawable.ic_launcher);
						dialogHint.setTitle("更新");
						dialogHint.setMessage("下载更新包...");
						dialogHint.show();
						AiproInternet.UpdateDvrDownload(dialogHint,verStr,targetProduct);
						dialog.dismiss();
					}
				});
			bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					dialog.dismiss();
				}
			});
			bulider.create().show();
		}
		 /**
		  * 从服务器中去获取版本号进行下载更新
		  */
		private void getDvrVersion(){
			 // Three cases: no version read from the device, a 397 or 591A family that goes on to
			 // the server check, or any other family, which is rejected.
			 if(Application.FwVer.isEmpty()){
				 Application.showToast("请连接DVR以便正确获取当前固件版本号");
			 }
			 else if(Application.FwVer.contains("397.") 
					|| Application.FwVer.contains("591A.")){
					//如果wifi是APICAL,提示用户断开连接，用网络去下载固件
					WifiManager mWifiManager = (WifiManager)Application.getInstance().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			        	// The same "starts with Renvevel" test as the bt_update tap blocks a
			        	// server check while on the DVR's own Wi-Fi.
			        	if(wifiInfo != null && wifiInfo.getSSID() != null) {
			        	String wifiSSID = wifiInfo.getSSID();
			   			int index = UtilAssist.getWifiNameFromSSID(wifiSSID).indexOf("Renvevel");
						//连接上了Apical wifi
						if(index == 0){
							Application.showToastLong("请断开与DVR的连接，在wifi或4G网络下下载最新固件版本，下载完后再与DVR连接，点击更新固件推送最新固件升级");
							return;
						}
				}
				AiproInternet.getDvrVersion(new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						 try {
							JSONObject jsonObj = new JSONObject(arg2);
							if(jsonObj.getBoolean("success")){
								String verStr="";
								String targetProduct="";
								// The exact suffix checks on the next lines are replaced by the
								// parity rule below whenever the suffix is non-empty.
								String VersionNum = Application.FwVer.substring(Application.FwVer.lastIndexOf(".")+1, Application.FwVer.length());
								if(VersionNum.equals("15090216")){
									targetProduct = "M17W";
								}else if(VersionNum.equals("15090217") || VersionNum.equals("15091511")){
									targetProduct = "M17W-costdown";
								}
								//判断当前版本时间
								if(!VersionNum.isEmpty()){
									// Long.valueOf needs an all-digit suffix; an even value picks
									// "M17W-costdown" and an odd one "M17W", e.g. suffix "14"
									// gives costdown and "15" gives M17W.
									if(Long.valueOf(VersionNum)%2==0){
										targetProduct = "M17W-costdown";
									}
									else{
										targetProduct = "M17W";
									}
								}
								// verStr is reset to "" for each non-matching entry and the loop
								// breaks on the first product match, so it ends as that entry's
								// version or "".
								if(jsonObj.getJSONArray("data")!=null && jsonObj.getJSONArray("data").length()>0){
									for(int i=0;i<jsonObj.getJSONArray("data").length();i++){
										String strProduct = jsonObj.getJSONArray("data").getJSONObject(i).getString("product");
										verStr = jsonObj.getJSONArray("data").getJSONObject(i).getString("version");
										if(!strProduct.isEmpty() && strProduct.equals(targetProduct)){
											// A match equal to the full running version still
											// records its suffix as newest_ver, so a later
											// bt_update_dvr tap reports it as current.
											if(Application.FwVer.equals(verStr)){
												Application.showToast("当前已是最新版本");
												SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver", 
														verStr.substring(verStr.lastIndexOf(".")+1, verStr.length()));
												return;
											}
											break;
										}
										else{
											verStr="";
										}
									}
								}
								if(verStr.isEmpty()){
									Application.showToast("获取版本信息为空");
								}
								else{
									// Only the text after the last dot is stored; bt_update_dvr
									// compares it with the running suffix and appends it to the
									// update folder path.
									SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver", 
											verStr.substring(verStr.lastIndexOf(".")+1, verStr.length()));
									// The network type only chooses which confirmation wording
									// createAlertDialog shows.
									networkStatus netStatus = new networkStatus();
									if(netStatus.getNetStatus()!=networkStatus.NET_WIFI){
										createAlertDialog(verStr,targetProduct,false);
									}
									else{
										createAlertDialog(verStr,targetProduct,true);
									}
								}

							}else{
								// A response with success false is reported as already up to date.
								Application.showToast("当前已是最新版本");
							}
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						Logd("onFailure:"+arg0);
						Application.showToast("检查更新失败，请在wifi或4G网络下下载最新固件版本，下载完后再与DVR连接，点击更新固件推送最新固件升级");
					}
				});
			 }else{
				 Application.showToast("当前产品号不对，无法更新");
			 }
			
		 	}
		}
	/**
	 * A blocking wait dialog stays up until the logout request answers; both outcomes reset the
	 * local login state and hide it, and both fire the logout-history call without waiting for its
	 * reply.
	 */
	public void logout(){
		final UtilAssist.ObstructControlHandler obstructControlHandler = 
				UtilAssist.obstructTipDialog(getActivity(),
				R.string.title_logout_aipro,R.string.dialog_tip_wait);
		
		AiproInternet.userLogout(new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				//调用客户端退出接口,不需要等待回调
				AiproInternet.userLogoutHistory(new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {			
						Logd("150321 --logout2 onSuccess -- arg2 = "+arg2);
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						Logd("150321 --logout2 onFailure -- arg2 = "+arg2);			
					}
				});
				
				NormalReturn normalReturn = (NormalReturn) GsonDeal
						.jsonObjectFromString(arg2, NormalReturn.class);
				Logd("150323 -- normalReturn.isSuccess() = "+normalReturn.isSuccess());
				if(normalReturn.isSuccess()){
					Logd("150323 -- fragment_userinfo_logout -- toLogoutState -- ");
				}
				// Setting the hand-logout flag to 1 makes onResume show the logged-out view even
				// if the login time has not expired.
				UserInfoRecord.getInstance().setHandLogout(1);
				UserInfoRecord.getInstance().toLogoutState();
				// Local state is reset whatever normalReturn reports; isSuccess only changes what
				// is logged.
				RemoteManager.getInstance().netWorkLogout();
				//隐藏提示
				obstructControlHandler.ObstructDialogHide();
				//进入登录界面
				
				Intent intentLogin = new Intent(getActivity(), LoginAct.class);
				// Only the success path opens the login screen; the failure path below resets
				// state and shows a toast instead.
				getActivity().startActivity(intentLogin);
				Logd("150321 --logout onSuccess -- arg2 = "+arg2);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Logd("150321 --logout onFailure -- arg2 = "+arg2);
				//注销登录
				UserInfoRecord.getInstance().toLogoutState();
				Application.showToast(R.string.tip_logout_fail);
				//隐藏提示
				obstructControlHandler.ObstructDialogHide();
				
				//调用客户端退出接口,不需要等待回调
				AiproInternet.userLogoutHistory(new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {			
						Logd("150321 --logout2 onSuccess -- arg2 = "+arg2);
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						Logd("150321 --logout2 onFailure -- arg2 = "+arg2);			
					}
				});
			}
		});
	}
	
	/**
	 * Chooses the logged-in or logged-out view each time the fragment resumes, which also sets the
	 * label text that ClickEvent tests.
	 */
	@Override
	public void onResume() {
		// Times are compared in seconds: with loginTime 1000 and expires 3600, now 4000 gives 3000
		// < 3600 and stays logged in, while now 5000 gives 4000 and falls to the logged-out
		// branch.
		long NowTime = System.currentTimeMillis()/1000;
		long loginTime = UserInfoRecord.getInstance().getLoginTime();
		// A zero login time, a hand logout flag other than 0 or a user id of 0 or less also leads
		// to the logged-out view.
		if(((NowTime - loginTime) < UserInfoRecord.getInstance().getLoginExpires() && loginTime>0)
				&&UserInfoRecord.getInstance().getHandLogout()==0
				&&UserInfoRecord.getInstance().getLoginUserId()>0){
			if(UserInfoRecord.getInstance().getLoginUserName()!=null 
					&& !UserInfoRecord.getInstance().getLoginUserName().isEmpty()){
				tv_loginOrOut.setText(UserInfoRecord.getInstance().getLoginUserName());
			}
			tv_logout.setVisibility(View.VISIBLE);			
			// The head image is keyed per user id, so switching accounts never shows another
			// user's cached image.
			String userIdHead = "head_image_"+UserInfoRecord.getInstance().getLoginUserId();
			// The cache is read first; the network load runs only without a cached entry and when
			// the account has a photo path.
			if(ThumbnailCache.getInstance().getThumbFromCache(userIdHead)!=null){
				Logd("-----------has Head_Image_key cache");
				iv_userImage.setImageBitmap(
						ThumbnailCache.getInstance().getThumbFromCache(userIdHead));
			}
			else{
				Logd("-----------no Head_Image_key cache");
				if(UserInfoRecord.getInstance().getAccountInfo()!=null
						&&UserInfoRecord.getInstance().getAccountInfo().getPhoto()!=null){
					UserImage.getImage("http://www.cloud-photos.example"
							+UserInfoRecord.getInstance().
							getAccountInfo().getPhoto(), 
							getActivity(), userIdHead, iv_userImage,false);
				}
			}
			
		}else{
			// The "not logged in" text set here is the value the image and label taps compare
			// against.
			tv_loginOrOut.setText(R.string.tv_nologin);
			tv_logout.setVisibility(View.GONE);
			iv_userImage.setImageResource(R.drawable.user_default_photo);
		}
		super.onResume();
	}

	/**
	 * Looks for a 397 package saved under a per-product SD folder and, once confirmed, pushes it
	 * the same way as the bt_update_dvr tap.
	 */
	public void updateBox2(){
		try{
			// Only the 397 family is handled; anything else gets the "wrong firmware model" toast.
			if(Application.FwVer.contains("397.")){
				String targetProduct="";
					if(!Application.FwVer.isEmpty()){
						// The product folder is chosen with the same suffix rules as
						// getDvrVersion: even suffix for costdown, odd for M17W.
						String VersionNum = Application.FwVer.substring(Application.FwVer.lastIndexOf(".")+1, Application.FwVer.length());
						if(VersionNum.equals("15090216")){
							targetProduct = "M17W";
						}else if(VersionNum.equals("15090217") || VersionNum.equals("15091511")){
							targetProduct = "M17W-costdown";
						}
						//判断当前版本时间
						if(!VersionNum.isEmpty()){
							if(Long.valueOf(VersionNum)%2==0){
								targetProduct = "M17W-costdown";
							}
							else{
								targetProduct = "M17W";
							}
						}
						FileUtils fu = new FileUtils();	
						// The folder name ends in the product chosen above, e.g.
						// ".../update/M17W".
						File dir = new File(fu.getSDPATH() + "DCIM/Camera/Prestigio road cam/update/" + targetProduct);
						// A missing folder is created and nothing else happens, with no toast.
						if (!dir.exists()) {
							dir.mkdirs();
						} else {
							// listFiles has no guaranteed order, so with several files the one
							// stored is whichever comes first.
							File[] myFile = dir.listFiles();
							if(myFile.length>0){
								SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver_form_old", targetProduct + "/" + myFile[0].getName());
							}
							// When the folder is empty the value stored by an earlier run is read
							// back unchanged.
							String newest_ver = SharedPreferencesDealRemote.getInstance().getKeyValue("newest_ver_form_old", "");
							Logd("newest_ver:" + newest_ver);
							// The stored "product/filename" value is resolved under the general
							// update directory.
							if(!Application.FwVer.equals("") && FileUtils.getInstance().isFilePathExist(FileSystemManager.getInstance().
									getFileUpdateDirectory()+newest_ver)){
								String CurVersion = Application.FwVer;
								// The file name after the last slash is compared with the whole
								// FwVer string, e.g. "M17W/abc.bin" compares "abc.bin" to the
								// running version.
								if(CurVersion.equals(newest_ver.substring(newest_ver.lastIndexOf("/")+1, newest_ver.length()))){
									Application.showToast("当前固件版本已是最新，无需更新");
									return;
								}
							
							
								AlertDialog.Builder bulider;
								bulider = new AlertDialog.Builder(getActivity());
								bulider.setTitle("检查到本地有新版本")
										.setMessage("是否确认推送")
										.setIcon(R.drawable.ic_launcher)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												// As in the bt_update_dvr confirm, a missing channel
												// gives a toast, but the commands below are still
												// sent.
												if (CommandSocket.getInstance().future != null
														&& CommandSocket.getInstance().future.getChannel().isConnected()) {
													progressDialog = new ProgressDialog(getActivity());
													progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
													progressDialog.setTitle("更新固件");
													progressDialog.setIcon(R.drawable.ic_launcher);
													progressDialog.setCancelable(false);
													progressDialog.setCanceledOnTouchOutside(false);
													progressDialog.setMessage("更新包推送到DVR中，请稍候...");
													progressDialog.show();
												} else {
													Application.showToast("请连接DVR！");
												}

												// Set before the push so the package is taken from
												// the 397 product folder for this transfer.
												FileSocket.getInstance().updateOld397 = true;
												// The 397 update directory is used here whatever the
												// product folder.
												String fileName = FileSystemManager.getInstance().getFileUpdateDirectory() + newest_ver;
												AmbaDeviceCommand.notifyUpdate();
												AmbaDeviceCommand.stopRecord();
												AmbaDeviceCommand.StopViewFinder();
												try {
													// The firmware size is read before the log size
													// here, but the log file is still put first.
													int FileSize = (int) FileUtils.getInstance().getFileSize(fileName);
													// 先发送一遍日志
													int FileSize_txt = (int) FileUtils.getInstance().getFileSize(
															FileSystemManager.getInstance().getFileDownDirectory() + "android_update.txt");
													AmbaDeviceCommand.putFile(FileSocket.getInstance().getMd5ByFile(
															new File(FileSystemManager.getInstance().getFileDownDirectory() + "android_update.txt")),
															AmbaJsonCommand.ROOT_DIRECTORY + "android_update.txt", FileSize_txt);
													AmbaDeviceCommand.putFile(FileSocket.getInstance().getMd5ByFile(new File(fileName)), AmbaJsonCommand.ROOT_DIRECTORY + "firmware1.bin", FileSize);
													UtilAssist.Util_SendBroadCast("push_max_value", FileSize);
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												}

											}
										});
								bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
								bulider.create().show();
							}
							else{
								Application.showToast("没有找到更新程序！");
							}
						}
					}
					else{
						Application.showToast("获取版本号失败！");
					}}else {
				Application.showToast("当前固件型号不对");
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Asks the server for the "M17W-zip" entry and offers to download it; an empty result or
	 * success false is only logged.
	 */
	public void getDvrVersionFromOld(final boolean showTip){
			AiproInternet.getDvrVersion(new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					 try {
						JSONObject jsonObj = new JSONObject(arg2);
						if(jsonObj.getBoolean("success")){
							String verStr="";
							// The product is fixed here rather than taken from the firmware
							// suffix.
							String targetProduct="M17W-zip";
							Application.FwVer.substring(Application.FwVer.lastIndexOf(".")+1, Application.FwVer.length());
							// As in getDvrVersion, verStr ends as the first matching entry's
							// version or "".
							if(jsonObj.getJSONArray("data")!=null && jsonObj.getJSONArray("data").length()>0){
								for(int i=0;i<jsonObj.getJSONArray("data").length();i++){
									String strProduct = jsonObj.getJSONArray("data").getJSONObject(i).getString("product");
									verStr = jsonObj.getJSONArray("data").getJSONObject(i).getString("version");
									if(strProduct.equals(targetProduct)){
										break;
									}
									else{
										verStr="";
									}
								}
							}
							if(verStr.isEmpty()){
								Logd("获取版本信息为空");
							}
							else{
								 AlertDialog.Builder bulider;
									// The network type only picks the wording of the prompt.
									networkStatus netStatus = new networkStatus();
									String tipMsg ;
									if(netStatus.getNetStatus()!=networkStatus.NET_WIFI){
										tipMsg = "您当前的网络不在wifi中,确定下载？";
									}
									else{
										tipMsg = "您当前的网络在wifi中,确定下载？";
									}
									final String final_verStr = verStr;
									final String final_targetProduct = targetProduct;
									bulider = new AlertDialog.Builder(getActivity());
									bulider.setTitle("检查到有新的固件版本")
										.setMessage(tipMsg)
										.setIcon(R.drawable.ic_launcher)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// This download dialog cannot be cancelled, unlike
												// the one in createAlertDialog.
												ProgressDialog dialogHint = new ProgressDialog(getActivity());
												dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												dialogHint.setCancelable(false);
												dialogHint.setCanceledOnTouchOutside(false);
												dialogHint.setTitle("更新");
												dialogHint.setMessage("下载更新包...");
												dialogHint.show();
												AiproInternet.UpdateDvrDownloadZip(dialogHint,final_verStr,final_targetProduct);
												dialog.dismiss();
											}
										});
									bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,	int which) {
											dialog.dismiss();
										}
									});
									bulider.create().show();
							}
						}else{
							Logd("----noSucceed---");
						}
					} 
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					// On a failed request the user is told to switch network and check again from
					// this tab.
					Application.showToast("获取服务器最新固件版本号失败，请切换网络到我的栏目进行检查更新");
				}
			});

	}

	/**
	 * Marks the file push as no longer running and closes the dialog; before any confirmed push it
	 * does nothing.
	 */
	@Override
	public void callback() {
		if(progressDialog != null) {
			FileSocket.getInstance().startPush = false;
			progressDialog.dismiss();
		}
	}

	/**
	 * Sets the bar's total; ignored while no push dialog has been created.
	 */
	@Override
	public void SetMaxValue(int value) {
		if(progressDialog != null)
			progressDialog.setMax(value);
	}

	/**
	 * The value is added to the current progress rather than set, e.g. progress 300 plus 200
	 * becomes 500.
	 */
	@Override
	public void SetProgress(int value) {
		if(progressDialog != null)
			progressDialog.setProgress(progressDialog.getProgress()+value);
	}
}
