/*
 * Main screen activity that hosts the app's fragments behind a bottom navigation bar. It also
 * registers broadcast receivers for firmware-update progress, record-file results and home-key
 * events, reads the camera's firmware version over HTTP, and polls the ARP table for a hotspot
 * client address. initMember creates the receivers, timer and fragment manager that onResume,
 * initWidget and listentHotSpot rely on, so it must run before them. Back and onDestroy both end
 * in exit, which tears down the sockets and hotspot and then kills the process.
 */
package com.renvevel.aiproforremote.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;

import com.renvevel.aiproforcloud.networklibrary.LibNetwork;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.appinterface.BottomNavigationBarInterface;
import com.renvevel.aiproforremote.appinterface.ICallbackUpdateComplete;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.appinterface.OnProgressListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.CrashHandler;
import com.renvevel.aiproforremote.function.FileDb;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.SharedPreferencesDeal;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.CommandSocket;
import com.renvevel.aiproforremote.manager.FileSocket;
import com.renvevel.aiproforremote.manager.MainFragmentManager;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.service.UploadService;
import com.renvevel.aiproforremote.util.StorageUtils;
import com.renvevel.aiproforremote.widget.BottomNavigationBar;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.wifi.WifiApAdmin;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

public class MainAct extends BaseActivity implements TopFunctionBarInterface, BottomNavigationBarInterface, MainFragmentManagerInterface {
    /**
     * Created in initMember and registered in onResume, then unregistered in onPause, so it only
     * receives broadcasts while the activity is in the foreground.
     */
    BroadcastReceiverForMainAct broadcastReciverForMainAct;
    /**
     * Registered once in initMember and unregistered in onDestroy; it forwards firmware-update
     * progress and completion to iCallbackUpdateComplete.
     */
    BroadcastReceiverForUpdateDVR broadcastReceiverForUpdateDVR;

    BottomNavigationBar bottomNavigationBar;

    public MainFragmentManager mainFragmentManager;

    /**
     * Created in initMember. listentHotSpot schedules polling on it, and it is cancelled once a
     * usable IP is found and again in onDestroy. A cancelled java.util.Timer cannot take new
     * tasks, so a later listentHotSpot call would throw IllegalStateException.
     */
    Timer timerToGetHotWifiIP;

    /**
     * Static reference set in onCreate and returned by getAppContext; it holds the most recently
     * created instance and is null before any onCreate.
     */
    private static Context mContext;

    /**
     * Evaluated when the activity object is constructed, so it captures the login user id at that
     * moment rather than when it is read.
     */
    String urlBase = "http://download-server.example/download/flv/"
            + UserInfoRecord.getInstance().getLoginUserId() + "/";

    /**
     * Passed to CrashHandler in onCreate before the base class's onCreate runs.
     */
    public static final String EXCEPTIONDIRECTORY = "/Auspi_Exception";
    /**
     * Must be assigned before any update broadcast arrives, because BroadcastReceiverForUpdateDVR
     * calls it directly for all three of its actions.
     */
    public ICallbackUpdateComplete iCallbackUpdateComplete;

    /**
     * Built in initMember; queried when a photo or share record file is reported through
     * BroadcastReceiverForMainAct.
     */
    FileDb fileDb;
    // 上传服务
    private UploadService msgService;

    /**
     * Used by bindService. On connect it casts the binder to UploadService.MsgBinder, which
     * requires the service to run in this process.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logd("---------onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logd("---------onServiceConnected--------");
            msgService = ((UploadService.MsgBinder) service).getService();
            // Upload progress is only logged here; nothing else in this class observes it.
            msgService.setOnProgressListener(new OnProgressListener() {

                @Override
                public void onProgress(int progress) {
                    Logd("---------onProgress:" + progress);
                }
            });
        }
    };

    /**
     * Registered on the application context in initMember and unregistered on that same context in
     * onDestroy. The "reason" extra separates a home-key press from a long press that opens recent
     * apps.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                }
            }
        }
    };

    /**
     * Handles three actions: update_device finishes an update, while push_loading and
     * push_max_value carry an int under key_int that defaults to 0 when absent.
     */
    public class BroadcastReceiverForUpdateDVR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_device")) {
                iCallbackUpdateComplete.callback();
                FileUtils fu = new FileUtils();
                // 更新成功后，删除update和update2文件夹
                fu.RecursionDeleteFile(new File(fu.getSDPATH() + "DCIM/Camera/Prestigio road cam/update/"));
                fu.RecursionDeleteFile(new File(fu.getSDPATH() + "DCIM/Camera/Prestigio road cam/update2/"));
                // After a 2000 ms delay the completion command is sent on the Timer's own
                // background thread, not the UI thread, after the update folders have been
                // deleted.
                final Timer mTimerComplete = new Timer();
                TimerTask mTimerTask2 = new TimerTask() {
                    @Override
                    public void run() {
                        AmbaDeviceCommand.CompleteUpdate();
                        // The timer's thread ends with its one task.
                        mTimerComplete.cancel();
                    }
                };
                mTimerComplete.schedule(mTimerTask2, 2000);
            } else if (intent.getAction().equals("push_loading")) {
                int value = intent.getIntExtra("key_int", 0);
                iCallbackUpdateComplete.SetProgress(value);
            } else if (intent.getAction().equals("push_max_value")) {
                int value = intent.getIntExtra("key_int", 0);
                iCallbackUpdateComplete.SetMaxValue(value);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of Back pass through here. On the first one not blocked
        // by an upload, exit ends the process, so the super call is never reached for Back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Logd("MainAct on backkey");
            // While an upload runs, the key is consumed and a confirmation dialog replaces
            // exiting; the user must press Back again after cancelling.
            if (LibNetwork.getInstance().isUploading()) {
                showCancelDialog();
                return true;
            }
            exit();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stops the app timers, disconnects both command and file sockets, and turns the Wi-Fi hotspot
     * off, then System.exit(0) terminates the process. Code after a call to exit does not run.
     */
    private void exit() {
        Application.getInstance().timerDestory();
        CommandSocket.getInstance().disConnect();
        FileSocket.getInstance().disConnect();
        new WifiApAdmin(MainAct.this).stratWifiAp(false, null);
        System.exit(0);
    }

    /**
     * 显示对话框，用于取消上传
     */
    public void showCancelDialog() {
        // Confirm cancels the upload and logs the value CancleUpload returns; cancel only
        // dismisses, leaving the upload running.
        CustomDialog dialog = new CustomDialog.Builder(this).setTitle("")
                .setMessage("是否取消正在上传的文件").setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int i = LibNetwork.getInstance().CancleUpload();
                        Logd("MainAct on backkey-----showCancelDialog ---:" + i);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    @Override
    protected void onPause() {
        // Balances the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired.
        unregisterReceiver(broadcastReciverForMainAct);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is locked and the crash handler installed before the base class's onCreate
        // runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.setDirectory(EXCEPTIONDIRECTORY);
        crashHandler.init(getApplication());
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logd("-----------onActivityResult------");
    }

    @Override
    protected void onResume() {
        // The factory's type 0 filter is created first, and the same filter object is then passed
        // to the type 1 call before registration.
        IntentFilter intentFilter = IntentFilterFactory.getIntentFilter(0);
        IntentFilterFactory.getIntentFilter(1, intentFilter);
        registerReceiver(broadcastReciverForMainAct, intentFilter);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Logd("-------MainAct is ondestory");
        // Unregisters the receiver and cancels the polling timer first, because exit kills the
        // process and super.onDestroy is not reached.
        unregisterReceiver(broadcastReceiverForUpdateDVR);
        Application.getInstance().unregisterReceiver(mHomeKeyEventReceiver);
        if (timerToGetHotWifiIP != null) {
            timerToGetHotWifiIP.cancel();
        }
        exit();

        super.onDestroy();
    }

    @Override
    public Object getClassInstance() {
        return MainAct.this;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.act_main;
    }

    @Override
    protected void initMember() {
        broadcastReciverForMainAct = new BroadcastReceiverForMainAct();
        broadcastReceiverForUpdateDVR = new BroadcastReceiverForUpdateDVR();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_device");
        intentFilter.addAction("push_loading");
        // These three action strings must match the ones BroadcastReceiverForUpdateDVR compares
        // against.
        intentFilter.addAction("push_max_value");
        // Only the app's own broadcasts reach it: another app could otherwise delete the update
        // folders and send the update-complete command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiverForUpdateDVR, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiverForUpdateDVR, intentFilter);
        }

        // Registered on the application context, not the activity, so it must be unregistered on
        // that same context.
        Application.getInstance().registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        mainFragmentManager = new MainFragmentManager(MainAct.this);
        timerToGetHotWifiIP = new Timer();

        fileDb = new FileDb(this, false);
        // The base implementation runs last, after every field it might use has been created.
        super.initMember();
    }

    @Override
    protected void findWidget() {
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.act_main_bottomnavigationbar);
    }

    @Override
    protected void initWidget() {
        Logd("++++++ LHP 初始化 MainAct Fragment ++++++ ：1");
        bottomNavigationBar.setResponse(MainAct.this);//把响应事件绑定到当前Activity
        // The container must be set before addFragment(1) opens index 1, the same index the remote
        // navigation button uses.
        mainFragmentManager.SetFragmentManager(getSupportFragmentManager(), R.id.act_main_fragment_container);
        mainFragmentManager.addFragment(1);

    }

    @Override
    protected void initOther() {
    	// 根据固件版本设置是否是Apical的机器
		if (UtilAssist.isConnectedDVR(this)) {
			// The request is only sent when UtilAssist reports a connection to the DVR; otherwise
			// the stored preference keeps its previous value.
			String url_begin = new String("http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.");
			String _url;

			_url = url_begin + "FWversion";
			AiproInternet.AsyncHttpGet(_url, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					if(responseString!=null&&!responseString.isEmpty()){
						// For example, the response "Camera.Menu.FWversion=ABC" splits into ["",
						// "ABC"], so con[1] is everything after the key. A response without the
						// key yields one element and nothing is stored.
						String [] con=responseString.split("Camera.Menu.FWversion=");
						if (con.length > 1) {
							Application.FwVer = new String(con[1]);
							Logd("LHP initMember vsrsion: "+ Application.FwVer);
							// The preference flag becomes true when the version contains the fixed
							// marker string, and false otherwise.
							if(Application.FwVer.contains("RR530")){
								SharedPreferencesDeal.getInstance().setKeyValue("isRenvevelDVR", true);
							}else{
								SharedPreferencesDeal.getInstance().setKeyValue("isRenvevelDVR", false);
							}
						}
						
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					
				}
			});
		}
        // Highlights the remote button to match fragment 1, which initWidget already added.
        bottomNavigationBar.setInitBtn(R.id.fragment_item_remote);
        super.initOther();
        if(!Application.isSTA){
            Logd("-----MainAct  isSTA  true");
        }else{
            Logd("-----MainAct  isSTA  false");
            Handler mHandler1 = new Handler();
            mHandler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1500);
        }
        try {
			String [] mPerms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
			boolean isGranted=checkPermissionAllGranted(mPerms);
			// StorageUtils.isUseSDCard is only ever set to true here, and only when both storage
			// permissions are granted and the saved preference is true. It is not reset to false.
			if(isGranted &&  SharedPreferencesDeal.getInstance().getKeyValue("isUseSDCard", false)){
				StorageUtils.isUseSDCard=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void bindService() {
        // 连接 service
        Intent intent = new Intent("com.renvevel.aiproforremote.service.MSG_ACTION");
        // Setting the package makes the action intent explicit, which bindService requires for
        // service intents from Android 5.0 on.
        intent.setPackage(getPackageName());
        bindService(intent, conn, BIND_AUTO_CREATE);

    }

    public void listentHotSpot() {
        // Runs immediately and then every 4000 ms on the timer thread, so startNetwork is called
        // off the UI thread.
        timerToGetHotWifiIP.schedule(new TimerTask() {
            @Override
            public void run() {
                ArrayList<String> IPList = getConnectedHotIP();
                if (IPList.isEmpty()) {
                    return;
                }
                if (IPList.get(IPList.size() - 1).toString().length() > 7) {
                    TimerTask mTimerTask1 = new TimerTask() {
                        @Override
                        public void run() {
                        }
                    };
                    Timer mTimer = new Timer();
                    mTimer.schedule(mTimerTask1, 1500);

                    Log("usable IP:", IPList.get(IPList.size() - 1));
                    // The address is stored before startNetwork runs. Cancelling the timer from
                    // inside its own task lets the current run finish and stops later runs.
                    Application.DVR_IP = IPList.get(IPList.size() - 1);
                    RemoteManager.getInstance().startNetwork();
                    timerToGetHotWifiIP.cancel();
                } else {
                    Log("unusable IP:", IPList.get(IPList.size() - 1).toString());
                }
            }
        }, 0, 4 * 1000);
    }

    @Override
    public void onClickBack() {
        MainAct.this.finish();
    }

    @Override
    public void onClickTextBtn() {

    }

    @Override
    public void onClickFunctionBtn() {
        Intent int_CallConnectAct = new Intent(MainAct.this, LinkAct.class);
        startActivity(int_CallConnectAct);
    }

    @Override
    public void onClickMore(boolean bState) {

    }

    @Override
    public void setTitle(String title) {

    }

    /**
     * Reads /proc/net/arp line by line, splitting on runs of spaces, and collects column 0 (IP) of
     * every row with at least four columns whose MAC column does not start with 00:00:00. The
     * header row also passes and contributes "IP".
     */
    private ArrayList<String> getConnectedHotIP() {
        ArrayList<String> connectedIP = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                Logd(" hot wifi :line:" + line);
                String[] splitted = line.split(" +");
                if ((splitted != null) && (splitted.length >= 4)) {
                    // Basic sanity check
                    String ip = splitted[0];
                    String Mac = splitted[3];
                    Logd("hotIP:" + ip);
                    if (!Mac.isEmpty()) {
                        Logd("Mac:" + Mac);
                        String[] address = Mac.split(":");
                        // The && short-circuits on the first mismatch, so a MAC column without
                        // colons, like the header's "type", never indexes past element 0.
                        if ((address[0].equals("00"))
                                && address[1].equals("00")
                                && address[2].equals("00"))
                            continue;
                    }
                    connectedIP.add(ip);
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        return connectedIP;
    }

    @Override
    public void onClickNavigationBtn(int navigationId) {
        Logd("++++++ LHP onClickNavigationBtn ++++++");
        // Maps buttons to fragment indexes: file to 0 after a permission check, remote to 1,
        // setting to 2 and brower to 3.
        switch (navigationId) {
            case R.id.fragment_item_file:
                Logd("++++++ LHP 相册 ++++++");
				try {
					//判断权限
					String [] mPerms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
					boolean isGranted=checkPermissionAllGranted(mPerms);
					
					if(isGranted){
						 mainFragmentManager.addFragment(0);
					}else{
						Application.showToast(R.string.permission_prompt);
						// When either storage permission is missing, a toast is shown and the
						// app's system settings page opens instead of the file fragment.
						getAppDetailSettingIntent(this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
               
                break;
            case R.id.fragment_item_remote:
                Logd("++++++ LHP 摄像机 ++++++");
                mainFragmentManager.addFragment(1);
                break;
            case R.id.fragment_item_setting:
                Logd("++++++ LHP 设置 ++++++");
                mainFragmentManager.addFragment(2);
                break;
            case R.id.fragment_item_brower:
                mainFragmentManager.addFragment(3);
                break;
            default:
                break;
        }

    }

    /**
     * 用于解析txt文件
     *
     * @param filePath
     */
    public void parseRecordFile(String filePath) {
        // Only paths containing "track" are processed. The video list is cleared and the lines are
        // added to the GPS list from last to first, so the order is reversed. For example,
        // "a\r\nb\r\n" splits into ["a\r", "b\r"], which adds "b" then "a" with the carriage
        // returns removed, and empty lines are skipped.
        String recordContext = UtilAssist.ReadTxtFile(filePath);

        BaseApplication.Logd("------------解析txt文件 ", filePath);
        if (recordContext != null) {
            String[] fileContentArray = recordContext.split("\n");
            if (filePath.contains("track")) {
                FileList.getInstance().clearVideoList();
                BaseApplication.Logd("--------fileContentArray.length:", "" + fileContentArray.length);
                for (int i = fileContentArray.length - 1; i >= 0; i--) {
                    String fileName = fileContentArray[i];
                    if (!fileName.equals("")) {
                        Map<String, Object> map = new HashMap<>();
                        fileName = fileName.replace("\r", "");
                        map.put("fileName", fileName);
                        FileList.getInstance().addGpsListItem(map);
                    }
                }
            }
        }
    }

    /**
     * Only get_recordfile_success does work. Its key_string extra is a file path that is parsed
     * first, and names containing photo or share are then also looked up in the local database.
     */
    public class BroadcastReceiverForMainAct extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logd("---------BroadcastReceiverForMainAct---" + intent.getAction());
            if (intent.getAction().equals("search_completely")) {
                //do noting
            } else if (intent.getAction().equals("localmedia_addnewmedia")) {
                //do noting
            } else if (intent.getAction().equals("thumbnail_completely")) {

            } else if (intent.getAction().equals("get_recordfile_success")) {
                String name = intent.getStringExtra("key_string");
                parseRecordFile(name);
                if (name.contains("photo") || name.contains("share")) {
                    fileDb.queryLocalDb(name);
                }
            }
        }
    }

    public static Context getAppContext() {
        return mContext;
    }
    
    
    /**
	 * 判断所有权限是否都已授予
	 * 
	 * @param permissions
	 * @return
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				// 只要有一个权限没有被授予, 则直接返回 false
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 未打开权限时跳转到应用详情设置页面
	 */
	private void getAppDetailSettingIntent(Context context) {
		Intent localIntent = new Intent();
		// The new-task flag lets the settings screen be started from any context.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// GINGERBREAD is API 9 and FROYO is API 8, so the two branches cover every version: the
		// details page is opened by package URI, or by its explicit component on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		startActivity(localIntent);
	}
	

}
