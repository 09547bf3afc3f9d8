package com.renvevel.aiproforremote.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.networkStatus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app object (manifest android:name). It holds the shared state of the app: the camera and
 * cloud addresses, the camera's firmware and record state, and the stack of open screens.
 */
public class Application extends BaseApplication {

    private static final String TAG = "Application";

    /** Address settings: a preference file the start command may fill before the app starts. */
    public static final String PREF_ADDRESS = "address";
    public static final String KEY_DVR_IP = "dvr_ip";
    public static final String KEY_CLOUD_ADDRESS = "cloud_address";

    public static final String DEFAULT_DVR_IP = "192.72.1.1";
    public static final String DEFAULT_CLOUD_ADDRESS = GlobalConstant.REMOTEIPADDRESS + ":"
            + GlobalConstant.REMOTEPORT;

    /** The camera's host (CGI, RTSP, HTTP files, JSON sockets); also the gateway of its Wi-Fi. */
    public static String DVR_IP = DEFAULT_DVR_IP;
    /** The cloud service, "host:port". */
    public static String CLOUD_ADDRESS = DEFAULT_CLOUD_ADDRESS;

    /** The camera's firmware (Camera.Menu.FWversion); "" until read. */
    public static String FwVer = "";
    /** "Recording" while the camera records; "" until read. */
    public static String mRecordStatus = "";
    /** true: the phone joins the camera's access point. */
    public static boolean isSTA = true;
    public static int HotSpotConnectNum = 0;
    /**
     * The player build, "v <build with dashes> <name>"; AboutAct shows the part from index 2 to
     * the last space with dashes as dots.
     */
    public static String moboplayerVersion = "v 1-0 libvlc";

    private static Application instance;
    private static Handler mainHandler;

    /** Open screens keyed by canonical class name, oldest first. */
    private final LinkedHashMap<String, Activity> activityMap = new LinkedHashMap<String, Activity>();

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        Logd(TAG, "onCreate");
    }

    /**
     * Reads the address settings: the camera's host and the cloud's "host:port", each kept at its
     * default when the setting is absent or empty.
     */
    public static void loadAddressSettings(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_ADDRESS, Context.MODE_PRIVATE);
        String ip = sp.getString(KEY_DVR_IP, "");
        String cloud = sp.getString(KEY_CLOUD_ADDRESS, "");
        DVR_IP = ip.isEmpty() ? DEFAULT_DVR_IP : ip;
        CLOUD_ADDRESS = cloud.isEmpty() ? DEFAULT_CLOUD_ADDRESS : cloud;
        Logd(TAG, "DVR_IP = " + DVR_IP + ", CLOUD_ADDRESS = " + CLOUD_ADDRESS);
    }

    public static String getAppString(int resId) {
        return instance.getResources().getString(resId);
    }

    public static void showToast(int resId) {
        showToast(getAppString(resId));
    }

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /** Toasts need the main thread: callers include socket and AsyncTask worker threads. */
    private static void show(final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(instance, msg, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(instance, msg, duration).show();
                }
            });
        }
    }

    public void addActivity(Activity activity, String name) {
        activityMap.remove(name);
        activityMap.put(name, activity);
    }

    public void deleteActivity(String name) {
        activityMap.remove(name);
    }

    public void deleteLastActivity() {
        String last = null;
        for (Map.Entry<String, Activity> entry : activityMap.entrySet()) {
            last = entry.getKey();
        }
        if (last != null) {
            activityMap.remove(last);
        }
    }

    /**
     * Asks the cloud for the newest firmware of the connected camera's product (from the number
     * after the last '.' of FwVer). The newest version's number is kept as "newest_ver"; when it is
     * not the camera's own, the user is offered its download into the update folder.
     * showTip: also tell the user when there is nothing to download or the check fails.
     */
    public void getDvrVersion(final boolean showTip) {
        if (FwVer.isEmpty()) {
            if (showTip) showToast("请连接DVR以便正确获取当前固件版本号");
            return;
        }
        if (!FwVer.contains("397.") && !FwVer.contains("591A.")) {
            if (showTip) showToast("当前产品号不对，无法更新");
            return;
        }
        AiproInternet.getDvrVersion(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObj = new JSONObject(responseString);
                    if (!jsonObj.getBoolean("success")) {
                        if (showTip) showToast("当前已是最新版本");
                        return;
                    }
                    String versionNum = FwVer.substring(FwVer.lastIndexOf(".") + 1);
                    final String targetProduct;
                    if (versionNum.equals("15090216")) {
                        targetProduct = "M17W";
                    } else if (versionNum.equals("15090217") || versionNum.equals("15091511")) {
                        targetProduct = "M17W-costdown";
                    } else {
                        // 其它版本按版本时间的奇偶区分
                        targetProduct = Long.valueOf(versionNum) % 2 == 0 ? "M17W-costdown" : "M17W";
                    }
                    String ver = "";
                    JSONArray data = jsonObj.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        if (data.getJSONObject(i).getString("product").equals(targetProduct)) {
                            ver = data.getJSONObject(i).getString("version");
                            break;
                        }
                    }
                    if (ver.isEmpty()) {
                        if (showTip) showToast("获取版本信息为空");
                        return;
                    }
                    SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver",
                            ver.substring(ver.lastIndexOf(".") + 1));
                    if (FwVer.equals(ver)) {
                        if (showTip) showToast("当前已是最新版本");
                        return;
                    }
                    showDownloadDialog(ver, targetProduct);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (showTip) showToast("获取版本信息为空");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logd(TAG, "getDvrVersion onFailure:" + statusCode);
                if (showTip) showToast("检查更新失败，请在wifi或4G网络下下载最新固件版本，下载完后再与DVR连接，点击更新固件推送最新固件升级");
            }
        });
    }

    /** Asks on the newest screen whether to download firmware ver of product, then downloads it. */
    private void showDownloadDialog(final String ver, final String product) {
        Activity top = null;
        for (Activity activity : activityMap.values()) {
            top = activity;
        }
        final Activity activity = top;
        String tip = new networkStatus().getNetStatus() != networkStatus.NET_WIFI
                ? "您当前的网络不在wifi中,确定下载？" : "您当前的网络在wifi中,确定下载？";
        new AlertDialog.Builder(activity).setTitle("检查到有新版本").setMessage(tip)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressDialog dialogHint = new ProgressDialog(activity);
                        dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialogHint.setIcon(R.drawable.ic_launcher);
                        dialogHint.setTitle("更新");
                        dialogHint.setMessage("下载更新包...");
                        dialogHint.show();
                        AiproInternet.UpdateDvrDownload(dialogHint, ver, product);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /** On exit: drops the toasts still waiting for the main thread. */
    public void timerDestory() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
