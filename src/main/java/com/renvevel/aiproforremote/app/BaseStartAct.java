/*
 * Start-screen base: on creation it schedules a one-shot Timer that, after 4000 ms, opens the
 * class from getStartNextActivity and finishes this screen. It also resets connection state: it
 * sets Application.isSTA, zeroes the hotspot connection count, runs CommandSocket init and turns
 * file push off. It declares native calls backed by the sendCommand library and converts int
 * addresses to dotted text. The timer task and onDestroy share isExit under the instance lock, so
 * the jump can happen at most once.
 */
package com.renvevel.aiproforremote.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvevel.aiproforremote.manager.CommandSocket;
import com.renvevel.aiproforremote.manager.FileSocket;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动界面基类：显示一段时间后跳转到下一个界面，并初始化连接状态
 */
public abstract class BaseStartAct extends BaseActivity {

    public static native String getLocalIp();

    public static native String httpGet(String strIpPath);

    public static native int getIpFromUdpBroadcast();

    public static native int sendCommand(String strIpPort);

    protected int callNextActivityTimeInterval;

    static {
        // Runs when the class is initialized, so the library is loaded before any of the native
        // methods above can be called.
        System.loadLibrary("sendCommand");
        Log.d("yzy", "-------System.loadLibrary---------");
    }

    public abstract Class<?> getStartNextActivity();//用于跳转界面

    public static String intToIp(int i) {
        // Reads the low byte first, and the unsigned shifts handle negative ints; e.g. 0x0100A8C0
        // becomes 192.168.0.1.
        return (i & 0xFF) + "." + ((i >>>= 8) & 0xFF) + "." + ((i >>>= 8) & 0xFF) + "." + ((i >>> 8) & 0xFF);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // BaseActivity.onCreate has already called initOther, so it runs twice here; an override
        // must cope with two calls.
        initOther();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @param timeInterval
     */
    public void setCallActivityInterval(int timeInterval) {
    }

    @Override
    protected void initOther() {
    }

    private static Locale sDefaultLocale = Locale.getDefault();
    private static Locale sSelectedLocale;

    void init() {
        // The interval is read when schedule is called below, so changing
        // callNextActivityTimeInterval afterwards does not move this jump.
        callNextActivityTimeInterval = CALLMAINACTDELAY;

        timerToCallNextActivity = new Timer();
        Logd("------------hello user-------------");
        isExit = false;
        /*
         * 开机界面显示一段时间要进入另一个界面 */
        timerToCallNextActivity.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread once, 4000 ms after init. isExit stops the jump if the
                // screen was already destroyed; the lock keeps onDestroy from setting it midway.
                synchronized (BaseStartAct.this) {
                    if (!isExit) {
                        Intent int_CallMainAct = new Intent(BaseStartAct.this,
                                getStartNextActivity());
                        startActivity(int_CallMainAct);
                        finish();
                        isExit = true;
                    }
                }
            }
        }, callNextActivityTimeInterval);

        Application.isSTA = true;
        Application.HotSpotConnectNum = 0;//刚打开应用为零

        CommandSocket.getInstance().init();
        FileSocket.getInstance().startPush = false;
    }

    private static final int CALLMAINACTDELAY = 4000;//跳到下一个界面的时间，以毫秒为单位

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Logd("-------BaseStartAct----ondestroy");
        // Set before teardown so a still-pending timer task does not open the next screen, and
        // the timer's thread ends.
        synchronized (this) {
            isExit = true;
        }
        timerToCallNextActivity.cancel();
        super.onDestroy();
    }

    /**
     * 延时跳入下一个Activity的定时器
     */
    private Timer timerToCallNextActivity;
    private Timer timerToGetHotWifiIP;
    private boolean isExit = false;


}
