/*
 * Checks app start-up and a few shared pieces: StartAct loading addresses from the "address"
 * preferences into Application's static fields and then opening MainAct. It also covers the bottom
 * bar's tab switch, the camera-link check against the Wi-Fi gateway, toasts posted from worker
 * threads, CustomDialog's button handling and MainAct's crash log. Each test sets the preferences
 * or statics it relies on, because the Application fields stay static across tests.
 */
package com.renvevel.aiproforremote.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.StartAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.fragment.MineFragmentCloud;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.widget.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: StartAct's splash, the address settings read there, then MainAct with its bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashReadsAddressesThenOpensMainActWithBottomBar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are stored before StartAct is built; the
        // asserts right after setup expect them already loaded.
        app.getSharedPreferences("address", Context.MODE_PRIVATE).edit()
                .putString("dvr_ip", "127.0.0.1").putString("cloud_address", "127.0.0.1:8090").commit();

        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        assertEquals("127.0.0.1", Application.DVR_IP);
        assertEquals("127.0.0.1:8090", Application.CLOUD_ADDRESS);

        Thread.sleep(4500); // BaseStartAct's timer opens the next screen after 4 s
        // The opened screen is only recorded, so MainAct is built below from this intent.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.act_main_bottomnavigationbar));
        // The current tab's button is disabled; switching tabs enables it again, as the last
        // assert shows.
        assertFalse("the camera tab is the current one", main.findViewById(R.id.fragment_item_remote).isEnabled());
        assertTrue(main.mainFragmentManager.mCurrentFragment instanceof StreamPlayerFragment);

        // The fourth tab opens the account page.
        main.findViewById(R.id.fragment_item_brower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mainFragmentManager.mCurrentFragment instanceof MineFragmentCloud);
        assertTrue(main.findViewById(R.id.fragment_item_remote).isEnabled());
    }

    @Test
    public void cameraLinkIsTheGatewayEqualToTheCameraAddress() {
        Context app = RuntimeEnvironment.getApplication();
        // With nothing stored, the built-in default addresses are loaded.
        Application.loadAddressSettings(app); // nothing set: the code's own addresses
        assertEquals("192.72.1.1", Application.DVR_IP);
        assertEquals("203.0.113.10:8090", Application.CLOUD_ADDRESS);

        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, low byte first as Android gives it
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The gateway differs from the default camera address, so the check fails; once DVR_IP
        // equals the gateway in dotted form, it passes.
        assertFalse(UtilAssist.isConnectedDVR(app));
        Application.DVR_IP = "127.0.0.1";
        assertTrue(UtilAssist.isConnectedDVR(app));
    }

    @Test
    public void toastFromAWorkerThreadIsShownOnTheMainThread() throws Exception {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // showToast is called off the main thread here.
                Application.showToast("from a socket thread");
            }
        });
        worker.start();
        // join makes sure the toast was posted before the main looper is idled to show it.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from a socket thread", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogButtonRunsItsListenerThenCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicked = new ArrayList<Integer>();
        // Only a positive button is set, so the negative one is expected to be hidden.
        CustomDialog dialog = new CustomDialog.Builder(host).setTitle(R.string.app_name).setMessage("Delete?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked.add(which);
                    }
                }).create();
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_btn_negative).getVisibility());
        assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.custom_dialog_tv_message)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_btn_positive).performClick();
        // The listener receives BUTTON_POSITIVE as its which argument, and the dialog is dismissed
        // afterwards.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void uncaughtExceptionIsLoggedInMainActsCrashFolder() throws Exception {
        // MainAct is set up only so the uncaught exception from the thread below gets logged.
        Robolectric.buildActivity(MainAct.class).setup();
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        crashing.start();
        crashing.join();
        // Exactly one log file is expected, the one written for this thread's exception.
        File[] logs = new File(Environment.getExternalStorageDirectory(), MainAct.EXCEPTIONDIRECTORY).listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
    }
}
