/*
 * Robolectric tests of MainAct's camera tab and of three command tasks, run against a camera
 * process started once for the class on local port 80 and serving a temporary folder. startCamera
 * waits out any other run holding the port and confirms its own process by a marker file only that
 * process serves. Before each test, setUp resets and formats the camera over Config.cgi and resets
 * the app's static state; openTab then sets the DHCP gateway and builds MainAct. Tests drive views
 * and let the main looper run with waitUntil or timed idles. Results are checked through views,
 * toasts, broadcasts, the camera's properties and the files in the served folder.
 */
package com.renvevel.aiproforremote.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.VideoVLCPlayer;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;
import com.renvevel.aiproforremote.widget.VideoViewer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import tw.com.pelnovan.IPCamViewer.CameraVideoLock;
import tw.com.pelnovan.IPCamViewer.CameraVideoRecord;
import tw.com.pelnovan.IPCamViewer.EmerRecordTask;

/**
 * The camera tab (StreamPlayerFragment in MainAct) against the camera stand-in on 127.0.0.1:80.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTabTest {

    /**
     * The camera process, shared by every test in the class and destroyed in stopCamera.
     */
    private static Process dvr;
    /**
     * Temporary folder the camera serves; tests count the files written under its Photo, Normal
     * and Event folders.
     */
    private static File dvrDir;

    private MainAct activity;

    @BeforeClass
    public static void startCamera() throws Exception {
        dvrDir = Files.createTempDirectory("dvr").toFile();
        // A file only this run's camera serves tells it from another run's camera on the port.
        File marker = new File(dvrDir, "Photo/marker.JPG");
        marker.getParentFile().mkdirs();
        marker.createNewFile();
        // A five-minute deadline covers both waiting for the port and retrying the launch.
        long end = System.currentTimeMillis() + 300000;
        while (true) {
            while (answers()) { // another run's camera holds the port
                if (System.currentTimeMillis() > end) fail("port 80 is taken");
                Thread.sleep(500);
            }
            // Runs DvrStub.java in Java's single-file source mode with the same JVM that runs the
            // tests, serving dvrDir; its output goes to this process's console.
            dvr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/dvr/DvrStub.java", dvrDir.getPath()).inheritIO().start();
            // Polls every 200 ms until the process answers on the port or exits.
            while (dvr.isAlive() && !answers()) {
                Thread.sleep(200);
            }
            // A process that answers but does not serve the marker means another camera won the
            // port; it is destroyed and the loop starts over.
            if (dvr.isAlive() && serves("/SD/Photo/marker.JPG")) return;
            dvr.destroy();
            if (System.currentTimeMillis() > end) fail("camera stand-in did not start");
        }
    }

    /**
     * True when a TCP connection to port 80 opens; the socket closes at once.
     */
    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any failure, including a refused connection, counts as not served.
     */
    private static boolean serves(String path) {
        try {
            return ((HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection())
                    .getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    @AfterClass
    public static void stopCamera() {
        dvr.destroy();
    }

    @Before
    public void setUp() throws Exception {
        // Camera settings and storage are reset over Config.cgi before every test, since one
        // camera process serves the whole class.
        cgi("action=set&property=FactoryReset&value=Camera");
        cgi("action=set&property=SD0&value=format");
        Context app = RuntimeEnvironment.getApplication();
        // Both the preferences and the Application statics are set, so the app sees the local
        // camera and cloud address whichever of the two it reads.
        app.getSharedPreferences(Application.PREF_ADDRESS, Context.MODE_PRIVATE).edit()
                .putString(Application.KEY_DVR_IP, "127.0.0.1")
                .putString(Application.KEY_CLOUD_ADDRESS, "127.0.0.1:8090").commit();
        Application.DVR_IP = "127.0.0.1";
        Application.CLOUD_ADDRESS = "127.0.0.1:8090";
        // Static fields live as long as the class loader, so values left by one test are cleared
        // here.
        Application.mRecordStatus = "";
        Application.FwVer = "";
        StreamPlayerFragment.isLocking = false;
        // Starting the lock countdown at 120 is what makes lockReachesTheCameraAndCountsDown
        // expect "120s" first.
        StreamPlayerFragment.iProgress = 120;
        VideoVLCPlayer.isLocking = false;
        ShadowToast.reset();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void onCameraWifiTheTabReadsFirmwareAndShowsLive() throws Exception {
        openTab(true);
        // Waits for the firmware version read from the camera after setUp's factory reset.
        waitUntil(() -> Application.FwVer.equals("591A.V1.0.3"));
        VideoViewer surface = view(R.id.player_surface);
        waitUntil(surface::isPlaying);
        assertEquals("", text(R.id.tv_connectTip));
        assertEquals(View.GONE, view(R.id.bt_resetvideo).getVisibility());
        // not RR530 firmware: the record/lock bar
        assertEquals(View.VISIBLE, view(R.id.rl_xiongfeng).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_auspi).getVisibility());
    }

    @Test
    public void renvevelFirmwareShowsTheOtherBar() throws Exception {
        // Setting the firmware before the tab opens makes the tab choose the other control bar.
        cgi("action=set&property=FWversion&value=RR530.V2.0");
        openTab(true);
        waitUntil(() -> view(R.id.rl_auspi).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.rl_xiongfeng).getVisibility());
    }

    @Test
    public void offTheCameraWifiTheTabShowsTheLinkTip() throws Exception {
        openTab(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Application.getAppString(R.string.tip_camera_connect), text(R.id.tv_connectTip));
        assertFalse(((VideoViewer) view(R.id.player_surface)).isPlaying());
    }

    @Test
    public void snapshotReachesTheCameraAndComesBack() throws Exception {
        openTab(true);
        ImageButton camera = view(R.id.ib_xf_camera);
        camera.performClick();
        // The button is disabled at once on click and enabled again after the camera's answer
        // arrives.
        assertFalse(camera.isEnabled());
        waitUntil(() -> "Photo taken".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(camera::isEnabled);
        // The camera wrote exactly one photo file into the served folder.
        assertEquals(1, new File(dvrDir, "Photo").list().length);
    }

    @Test
    public void recordToggleStopsTheCameraAndTheButtonsFollow() throws Exception {
        openTab(true);
        waitUntil(() -> Application.mRecordStatus.equals("Recording"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImageButton record = view(R.id.ib_xf_video);
        ImageButton lock = view(R.id.ib_xf_lock);
        assertTrue(lock.isEnabled());

        record.performClick();
        assertFalse(record.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // status asked at 1 s
        waitUntil(() -> Application.mRecordStatus.equals("Standby"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // read at 2 s
        assertTrue(record.isEnabled());
        assertFalse(lock.isEnabled());
        // After standby, the record button's image must be the one created from ic_videocam_n.
        assertEquals(R.drawable.ic_videocam_n, shadowOf(record.getDrawable()).getCreatedFromResId());
        // Checks the camera's own state through Config.cgi, not just the app's copy of it.
        assertEquals("Standby", property("RecordStatus"));
        assertEquals(1, new File(dvrDir, "Normal").list().length);
    }

    @Test
    public void lockReachesTheCameraAndCountsDown() throws Exception {
        openTab(true);
        waitUntil(() -> Application.mRecordStatus.equals("Recording"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view(R.id.ib_xf_lock).performClick();
        waitUntil(() -> "Yes".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> view(R.id.tv_progress).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.ib_xf_lock).getVisibility());
        // With iProgress at 120 the label starts at "120s"; two looper seconds later it reads
        // "118s", and after 120 more the countdown is over and the lock button returns.
        assertEquals("120s", text(R.id.tv_progress));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("118s", text(R.id.tv_progress));
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view(R.id.ib_xf_lock).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_progress).getVisibility());
        assertEquals(1, new File(dvrDir, "Event").list().length);
    }

    @Test
    public void switchCameraReachesTheCamera() throws Exception {
        openTab(true);
        view(R.id.devicefunctionbar_btn_setting).performClick();
        // Each tap toggles the camera between front and rear; the toast is reset between taps so
        // the second wait sees a fresh toast.
        waitUntil(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("front", property("Camera"));
        ShadowToast.reset();
        view(R.id.devicefunctionbar_btn_setting).performClick();
        waitUntil(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("rear", property("Camera"));
    }

    @Test
    public void fullScreenOpensTheLivePlayer() throws Exception {
        openTab(true);
        waitUntil(((VideoViewer) view(R.id.player_surface))::isPlaying);
        view(R.id.devicefunctionbar_btn_fullscreen).performClick();
        // Takes the intent the click queued; its extras must carry the camera's RTSP live URL and
        // the live flag.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudLivePayerAct.class.getName(), next.getComponent().getClassName());
        assertEquals("rtsp://127.0.0.1/liveRTSP/v1", next.getStringExtra("intent-extra_playurl"));
        assertTrue(next.getBooleanExtra("intent-extra_islive", false));
    }

    @Test
    public void wifiChangeOffersReplayWhichRestartsTheLiveView() throws Exception {
        openTab(true);
        VideoViewer surface = view(R.id.player_surface);
        waitUntil(surface::isPlaying);
        // Sending the network-state broadcast by hand makes the tab offer the replay button.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        waitUntil(() -> view(R.id.bt_resetvideo).getVisibility() == View.VISIBLE);
        view(R.id.bt_resetvideo).performClick();
        // Gives the restart posted by the replay click time to run before waiting for the button
        // to hide.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        waitUntil(() -> view(R.id.bt_resetvideo).getVisibility() == View.GONE);
        assertTrue(surface.isPlaying());
    }

    // ------------------------------------------------------------------ the command tasks

    @Test
    public void recordLockAndEmergencyTasksReportTheCamerasAnswer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The tasks run outside the activity; waitUntil keeps the main looper turning so their
        // results and broadcasts arrive.
        new CameraVideoRecord(app).execute(); // recording -> standby
        waitUntil(() -> hasBroadcast("VIDEO_RECORD_SUCCESS"));
        assertEquals("Standby", property("RecordStatus"));

        // In standby the emergency lock fails, and CameraVideoLock answers No and sends the
        // failure broadcast.
        new EmerRecordTask(app).execute(); // nothing to lock while standing by
        waitUntil(() -> "Failed to lock current file".equals(ShadowToast.getTextOfLatestToast()));
        new CameraVideoLock(app).execute();
        waitUntil(() -> "No".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hasBroadcast("VIDEO_LOCK_FAILTURE"));

        new CameraVideoRecord(app).execute(); // standby -> recording
        waitUntil(() -> property("RecordStatus").equals("Recording"));
        // Once the camera is recording again, the emergency lock succeeds and leaves one file in
        // Event.
        new EmerRecordTask(app).execute();
        waitUntil(() -> "Current file locked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new File(dvrDir, "Event").list().length);
    }

    // ------------------------------------------------------------------ helpers

    /** Puts the phone on (or off) the camera's Wi-Fi and opens the app on the camera tab. */
    private void openTab(boolean onCameraWifi) {
        // Only the DHCP gateway is set; the two values differ in whether they match the camera
        // address 127.0.0.1.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = onCameraWifi ? 0x0100007F : 0x0100000A; // 127.0.0.1 / 10.0.0.1, low byte first
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Each call builds a new MainAct, replacing the field that the view helpers search.
        activity = Robolectric.buildActivity(MainAct.class).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // play(200)
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong type shows up as ClassCastException where the caller
        // uses the result.
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean hasBroadcast(String action) {
        // Scans every broadcast sent through the application during this test, not only the latest
        // one.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /** Runs the main looper (without moving its clock) until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // idle runs only tasks already due, so timed work must be advanced separately with
        // idleMainLooper. The deadline is 15 s of real time, polled every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached");
            Thread.sleep(20);
        }
    }

    private static String property(String name) throws Exception {
        String reply = cgi("action=get&property=Camera.Menu." + name);
        // Returns the text after the first '='; a reply without '=' comes back whole, since
        // indexOf gives -1 and the substring then starts at 0.
        return reply.substring(reply.indexOf('=') + 1);
    }

    private static String cgi(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://127.0.0.1/cgi-bin/Config.cgi?" + query).openConnection();
        // Reads the whole body and decodes it as UTF-8; try-with-resources closes the stream.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
