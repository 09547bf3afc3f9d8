/*
 * Robolectric test that brings up the app as it would run on a phone joined to the camera's Wi-Fi,
 * and prints what appears on each screen. It seeds the address preferences, shadows Wi-Fi, DHCP
 * and connectivity, grants storage and mounts it, and maps the upload service's bind intent to a
 * service instance kept in a static map. After StartAct's splash it follows each started activity
 * with next() and taps the views named in the clicks property. Between steps, idle() advances the
 * looper and hands started-service intents to their instances. It ends by drawing the top window
 * to a PNG.
 */
package com.renvevel.aiproforremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.StartAct;
import com.renvevel.aiproforremote.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The start command's host part (README): the phone on the camera's Wi-Fi, the addresses pointed at this
 * machine, storage mounted, the app's services run as Android runs them (a bind gets the service's own
 * binder, a started service its intent), StartAct launched; the splash opens MainAct; the screen's texts
 * are printed and a PNG written.
 * -Dclicks=id,id,... taps those views (resource names) in turn on the screen on top; -Dpng=file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The app's services that run, by class. */
    private static final Map<String, Service> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // System properties let a run aim the app at another camera or cloud address; without them
        // both point at this machine.
        String dvrIp = System.getProperty("dvr_ip", "127.0.0.1");
        // commit writes synchronously, so the values are stored before any activity is built.
        app.getSharedPreferences("address", Context.MODE_PRIVATE).edit()
                .putString("dvr_ip", dvrIp)
                .putString("cloud_address", System.getProperty("cloud_address", "127.0.0.1:8090")).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(System.getProperty("ssid", "Renvevel_DVR"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] gw = java.net.InetAddress.getByName(dvrIp).getAddress();
        dhcp.gateway = (gw[0] & 0xff) | (gw[1] & 0xff) << 8 | (gw[2] & 0xff) << 16 | (gw[3] & 0xff) << 24; // low byte first
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, so connectivity checks in the app pass.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A bind with this action and package gets the onBind result of the single UploadService
        // instance that service() creates, the same instance that later started intents reach.
        Intent bind = new Intent("com.renvevel.aiproforremote.service.MSG_ACTION").setPackage(app.getPackageName());
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UploadService.class), service(UploadService.class.getName()).onBind(bind));
        Activity top = Robolectric.buildActivity(StartAct.class).setup().get();
        show(top, "splash");
        // A real sleep, not a looper idle, lets wall-clock time pass before next() looks for the
        // started screen.
        Thread.sleep(4500); // BaseStartAct's timer opens the next screen after 4 s
        top = next(top);
        show(top, top.getClass().getSimpleName());
        // An empty or missing property splits to a single empty name, which the loop skips, so no
        // taps happen.
        String clicks = System.getProperty("clicks", "");
        for (String name : clicks.split(",")) {
            if (name.isEmpty()) continue;
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : top.getWindow().getDecorView();
            int id = app.getResources().getIdentifier(name, "id", "com.renvevel.aiproforremote.ait.prestigio");
            View v = root.findViewById(id);
            System.out.println("== tap " + name + (v == null ? " (not on screen)" : ""));
            if (v != null) v.performClick();
            // After each tap the looper and services get 1.5 s, and then any activity the tap
            // started becomes the new top.
            idle(1500);
            top = next(top);
            show(top, top.getClass().getSimpleName());
        }
        View decor = top.getWindow().getDecorView();
        // createBitmap needs a nonzero width and height, so the top window must have been laid out
        // by this point.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The screen a started activity opened, or the same one. */
    private static Activity next(Activity top) {
        // Takes the next queued activity intent off the shadow's queue, so each started activity
        // is followed once.
        Intent started = shadowOf(top).getNextStartedActivity();
        // Intents with no component, such as implicit ones, are only printed, and the current
        // screen stays on top.
        if (started == null || started.getComponent() == null) {
            if (started != null) System.out.println("== intent sent: " + started);
            return top;
        }
        try {
            Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, started).setup().get();
            idle(1500);
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running service of that class, created on first use. */
    private static Service service(String name) {
        // Creating through setupService runs onCreate once; the static map makes later binds and
        // starts reach the same instance.
        return services.computeIfAbsent(name, n -> {
            try {
                return Robolectric.setupService(Class.forName(n).asSubclass(Service.class));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void idle(long ms) {
        // Steps in 100 ms slices: 1500 gives 15 rounds. Each round moves the looper clock 100 ms,
        // delivers queued service starts, then sleeps 100 ms of real time so background threads
        // can progress.
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent started; // the services the app started get their intents, in turn
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Each started intent with a component goes to onStartCommand with start id 1; one
                // without a component is dropped.
                if (started.getComponent() != null) service(started.getComponent().getClassName()).onStartCommand(started, 0, 1);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static void show(Activity a, String title) {
        System.out.println("==== screen: " + title);
        print(a.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog:");
            print(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View v, String indent) {
        // Returning here skips the whole subtree of a view that is invisible or gone.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up; other views get an empty name, so they print only when
        // they are TextViews with text.
        String name = v.getId() > 0 ? safeName(v) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + "[" + name + "] " + ((TextView) v).getText());
        } else if (!name.isEmpty() && v.isClickable()) {
            System.out.println(indent + "[" + name + "] (tap)");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }

    private static String safeName(View v) {
        try {
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an
            // id that is not a resource, such as one generated at run time; the view then has no
            // name.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
