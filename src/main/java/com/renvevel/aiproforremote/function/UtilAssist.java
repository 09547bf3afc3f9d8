/*
 * Stateless static helpers. They broadcast app-wide intents through the Application, check whether
 * the phone's Wi-Fi is on the camera's network, read text files and validate phone numbers and
 * emails. They also show a blocking progress dialog that any thread can then control through the
 * returned ObstructControlHandler.
 */
package com.renvevel.aiproforremote.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MessageName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Small static helpers used all over the app.
 */
public class UtilAssist {

    private static final String TAG = "UtilAssist";

    public static void Util_SendBroadCast(String action) {
        Application.getInstance().sendBroadcast(new Intent(action));
    }

    public static void Util_SendBroadCast(String action, String value) {
        Intent intent = new Intent(action);
        // Receivers read the value under MessageName.KEY_STRING, while the int overload uses
        // KEY_INT, so a receiver must read the key that matches the sender's overload.
        intent.putExtra(MessageName.KEY_STRING, value);
        Application.getInstance().sendBroadcast(intent);
    }

    public static void Util_SendBroadCast(String action, int value) {
        Intent intent = new Intent(action);
        intent.putExtra(MessageName.KEY_INT, value);
        Application.getInstance().sendBroadcast(intent);
    }

    /**
     * Connected means the Wi-Fi DHCP gateway is the camera's address (Application.DVR_IP). Any
     * exception, such as a missing Wi-Fi service or null context, yields false.
     */
    public static boolean isConnectedDVR(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifi.getDhcpInfo();
            String gatewayIp = Formatter.formatIpAddress(dhcpInfo.gateway);
            return gatewayIp.equals(Application.DVR_IP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Both no active network and a network that is still connecting count as unavailable.
        return info != null && info.isConnected();
    }

    /** The SSID without the quotes Android puts around it. */
    public static String getWifiNameFromSSID(String ssid) {
        // A lone quote character both starts and ends with a quote, so the length check keeps
        // substring(1, 0) from throwing; null and unquoted names come back unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The whole text file, or null when it cannot be read. */
    public static String ReadTxtFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the end of the stream, so the whole file ends up in
            // memory.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Bytes are decoded as UTF-8 whatever the phone's default charset is.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Application.Loge(TAG, "ReadTxtFile " + path + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** The picture in a local file, or null. */
    public static Bitmap getLoacalBitmap(String path) {
        // decodeFile returns null rather than throwing when the file is missing or not a decodable
        // image.
        return BitmapFactory.decodeFile(path);
    }

    /** A mainland mobile number: 11 digits starting with 1 and 3-9. */
    public static boolean isMobileNO(String mobiles) {
        // For example, 13912345678 matches; 12345678901 fails on its second digit, and a leading
        // +86 or any space also fails.
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    public static boolean isEmail(String email) {
        return email != null
                && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /** The app's versionName, or "" when unknown. */
    public static String getVersion() {
        try {
            Application app = Application.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows a dialog the user cannot close, with a title and a message, until the returned
     * handler hides it.
     */
    public static ObstructControlHandler obstructTipDialog(Context context, int titleRes, int msgRes) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(titleRes);
        dialog.setMessage(context.getString(msgRes));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return new ObstructControlHandler(dialog);
    }

    /** Controls an obstructing dialog from any thread. */
    public static class ObstructControlHandler extends Handler {
        private static final int MSG_HIDE = 1;
        private static final int MSG_TITLE = 2;

        private final ProgressDialog mDialog;

        ObstructControlHandler(ProgressDialog dialog) {
            // Bound to the main looper, so the dialog is only touched on the UI thread, whichever
            // thread sends the request.
            super(Looper.getMainLooper());
            mDialog = dialog;
        }

        public void ObstructDialogHide() {
            sendEmptyMessage(MSG_HIDE);
        }

        public void ObstructDialogChangeTitle(int titleRes) {
            // The title resource id is carried in arg1.
            sendMessage(obtainMessage(MSG_TITLE, titleRes, 0));
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE) {
                // The check makes a repeated hide request do nothing.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } else if (msg.what == MSG_TITLE) {
                mDialog.setTitle(msg.arg1);
            }
        }
    }
}
