/*
 * Runs Robolectric tests of the app's JSON command and data channels and of its firmware download
 * and push, against a DvrStub Java process that is started once for the class and whose output
 * lines are collected into dvrLog. Each test drives the app's singletons (CommandSocket,
 * FileSocket, AmbaDeviceCommand, DeviceAllInfo) or its activities, then polls with waitFor until
 * app state, a caught broadcast or a DvrStub log line shows the expected outcome. setUp resets
 * Application fields and re-inits the command socket and storage before every test. tearDown
 * closes both sockets and waits for the session to drop, so each test starts unconnected. The
 * download test also runs a CloudStub process on a free port for its own duration.
 */
package com.renvevel.aiproforremote.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.renvevel.aiproforremote.activity.DvrPictureAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.ambajson.JsonProduction;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.CommandSocket;
import com.renvevel.aiproforremote.manager.FileSocket;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.TransferFileManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The camera's JSON channels (commands 7878, data 8787) and the firmware update, against the camera
 * stand-in (stubs/dvr) and the cloud stand-in (stubs/cloud).
 */
@RunWith(RobolectricTestRunner.class)
public class JsonChannelTest {

    /**
     * The DvrStub process shared by every test: started in startCamera, destroyed in stopCamera.
     */
    private static Process dvr;
    /**
     * Temp folder given to DvrStub as its first argument; tests put files in it (Normal/CLIP.MP4,
     * photo.txt) and read back what the camera side stored (Photo, firmware1.bin,
     * android_update.txt).
     */
    private static File dvrDir;
    /**
     * Every output line of DvrStub, appended by a daemon reader thread while tests read it; the
     * readers iterate inside synchronized(dvrLog) because iterating a synchronized list still
     * needs its lock.
     */
    private static final List<String> dvrLog = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Intents caught by receivers that listen registers; an instance field, and JUnit builds a new
     * instance per test, so each test's count starts at zero.
     */
    private final List<Intent> broadcasts = Collections.synchronizedList(new ArrayList<Intent>());

    /**
     * Starts DvrStub and retries until it reports HTTP without reporting that its JSON channels
     * failed, giving up once 120 s have passed since the first try.
     */
    @BeforeClass
    public static void startCamera() throws Exception {
        dvrDir = Files.createTempDirectory("dvr").toFile();
        // HTTP on a free port: these jobs use only the JSON ports, which another stand-in may
        // still hold for a moment
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            // Cleared each round so that a failed earlier attempt's "HTTP on" line cannot satisfy
            // the checks for the new process.
            dvrLog.clear();
            // Launches DvrStub.java as a single-file source program with the running JVM's own
            // java binary; redirectErrorStream merges stderr into stdout so the one reader sees
            // both.
            dvr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/dvr/DvrStub.java",
                    dvrDir.getPath(), "0").redirectErrorStream(true).start();
            // Drains the process output so the process never blocks on a full pipe; the loop ends
            // when readLine returns null at process exit.
            Thread reader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(dvr.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = r.readLine()) != null; ) {
                        dvrLog.add(line);
                    }
                } catch (Exception ignored) {
                }
            });
            // Daemon, so a reader still blocked in readLine does not keep the test JVM alive.
            reader.setDaemon(true);
            reader.start();
            // Waits up to 60 s for the HTTP line, ending early if the process has already died; no
            // main looper is involved here.
            waitPlain(() -> logHas("HTTP on") || !dvr.isAlive(), 60000);
            // Success needs both: HTTP came up and the JSON channels did not report a failure to
            // start.
            if (logHas("HTTP on") && !logHas("JSON channels not started")) {
                return;
            }
            // destroy plus waitFor makes sure the old process has exited before the next attempt
            // starts.
            dvr.destroy();
            dvr.waitFor();
            // The deadline is checked only after cleanup, so a failing start never leaves a
            // process running; otherwise the loop waits 3 s and tries again.
            if (System.currentTimeMillis() > end) throw new AssertionError("camera stand-in did not start: " + dvrLog);
            Thread.sleep(3000);
        }
    }

    @AfterClass
    public static void stopCamera() throws Exception {
        dvr.destroy();
        dvr.waitFor();
    }

    @Before
    public void setUp() {
        Application.DVR_IP = "127.0.0.1";
        // Empty firmware version by default; the firmware tests set their own value.
        Application.FwVer = "";
        CommandSocket.getInstance().init();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Rebuilt before every test so the folders that earlier tests deleted exist again.
        FileSystemManager.getInstance().init();   // this test's storage: the app's folders and update log
        // A test's logHas and logFrom then see only lines written from this test on.
        dvrLog.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Closes both channels and waits up to 10 s for the session state to go false; startPush
        // is reset so the next test does not start with a push flag still set.
        CommandSocket.getInstance().disConnect();
        FileSocket.getInstance().disConnect();
        waitPlain(() -> !DeviceLinkState.getInstance().getSessionState(), 10000);
        FileSocket.getInstance().startPush = false;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void mineTabOnCameraWifiOpensSessionAndKeepsIt() throws Exception {
        setWifi("Renvevel_DVR");
        openMineTab();
        waitConnected();
        // Read from the first "session started, token N" line; because setUp cleared dvrLog, that
        // line belongs to this test's session.
        int token = sessionToken();
        assertEquals(token, JsonProduction.mTokenNumber);
        waitFor(() -> logHas("keep-alive answered, token " + token));
        assertEquals("Renvevel_DVR", DeviceLinkState.getInstance().getWifiSSID());

        // what MainAct's back key does before it ends the process
        CommandSocket.getInstance().disConnect();
        FileSocket.getInstance().disConnect();
        // After both disconnects the app must drop its session and data channel and reset its
        // token to INVALID_TOKENNUMBER.
        waitFor(() -> !DeviceLinkState.getInstance().getSessionState() && !dataConnected());
        assertEquals(JsonProduction.INVALID_TOKENNUMBER, JsonProduction.mTokenNumber);
        waitFor(() -> logHas("JSON command channel closed"));
    }

    /**
     * Sends eight commands back to back without waiting on any reply, then checks that DvrStub
     * acted on all of them in the order they were sent.
     */
    @Test
    public void commandsAreAnsweredOneAfterAnother() throws Exception {
        connect();
        listen("changewifiinfo_success");
        // Photo count before the commands; TakePhotoByUser must add exactly one file.
        int photos = new File(dvrDir, "Photo").list().length;
        AmbaDeviceCommand.stopRecord();
        AmbaDeviceCommand.StopViewFinder();
        AmbaDeviceCommand.startRecord();
        AmbaDeviceCommand.TakePhotoByUser();
        AmbaDeviceCommand.SetWifiName("Renvevel_Car");
        AmbaDeviceCommand.SetWifiPWD("87654321");
        AmbaDeviceCommand.notifyUpdate();
        AmbaDeviceCommand.CompleteUpdate();
        // Waits for one specific reply line in the DvrStub log before comparing the ordered action
        // list.
        waitFor(() -> logHas("{\"rval\":0,\"msg_id\":4098}"));
        // logFrom keeps lines that start with any of the given prefixes; "set ap_" and "update "
        // each match two lines, so the expected list fixes both which eight lines appear and their
        // order.
        assertEquals(Arrays.asList("record status Standby", "{\"rval\":0,\"msg_id\":260}", "record status Recording",
                "photo taken", "set ap_ssid = Renvevel_Car", "set ap_key = 87654321", "update announced",
                "update completed"), logFrom("record status Standby", "{\"rval\":0,\"msg_id\":260}",
                "record status Recording", "photo taken", "set ap_", "update "));
        // Waits until the listener registered above has caught two changewifiinfo_success intents.
        waitFor(() -> broadcasts.size() == 2);
        assertEquals(photos + 1, new File(dvrDir, "Photo").list().length);
    }

    /**
     * Queues two thumbnails: NONE.MP4 is missing on the camera side and CLIP.MP4 exists, so only
     * CLIP.MP4 may be broadcast and cached, and the failed request must not stop the queue or
     * leave a transfer running.
     */
    @Test
    public void thumbnailArrivesOverTheDataChannel() throws Exception {
        connect();
        listen("com.renvevel.aiproforremote.image.success");
        // 100 zero bytes at dvrDir/Normal/CLIP.MP4; the test expects the app's path
        // /SD/Normal/CLIP.MP4 to reach this file.
        Files.write(new File(dvrDir, "Normal/CLIP.MP4").toPath(), new byte[100]);
        DeviceAllInfo.getInstance().addThumb("/SD/Normal/NONE.MP4");
        DeviceAllInfo.getInstance().addThumb("/SD/Normal/CLIP.MP4");
        waitFor(() -> broadcasts.size() == 1);
        assertEquals("/SD/Normal/CLIP.MP4", broadcasts.get(0).getStringExtra("key_string"));
        assertNotNull(ThumbnailCache.getInstance().getThumbFromCache("/SD/Normal/CLIP.MP4"));
        assertTrue(logHas("{\"rval\":-26,\"msg_id\":1025}"));   // no such file: the queue goes on
        assertTrue(!TransferFileManager.getInstance().getTransferState());
    }

    /**
     * photo.txt holds two CRLF-ended names, so the list must end with two entries in file order,
     * and the cached copy must match byte for byte.
     */
    @Test
    public void photoListScreenGetsTheRecordListOverTheDataChannel() throws Exception {
        Files.write(new File(dvrDir, "photo.txt").toPath(), "A.JPG\r\nB.JPG\r\n".getBytes(StandardCharsets.UTF_8));
        connect();
        Robolectric.buildActivity(MainAct.class).setup();
        // Cleared after MainAct is set up and before DvrPictureAct, so the size check of 2 counts
        // only what DvrPictureAct loads.
        FileList.getInstance().clearImageList();
        Robolectric.buildActivity(DvrPictureAct.class).setup();
        waitFor(() -> FileList.getInstance().getImageList().size() == 2);
        assertEquals("B.JPG", FileList.getInstance().getImageList().get(1).get("fileName"));
        // The request line in the log shows the file was read from offset 0 of /SD/photo.txt over
        // the data channel.
        assertTrue(logHas("\"msg_id\":1285,\"offset\":0,\"param\":\"/SD/photo.txt\""));
        assertEquals("A.JPG\r\nB.JPG\r\n", new String(Files.readAllBytes(new File(
                FileSystemManager.getInstance().getFileCacheDirectory() + "photo.txt").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The cloud folder holds two product folders: M17W has AB.397.15090301 (200000 bytes) and
     * M17W-costdown has AB.397.15090302 (10 bytes). With FwVer AB.397.15090215 the app must fetch
     * the M17W package, save it as 15090301 and record that version as newest_ver.
     */
    @Test
    public void checkOnlineDownloadsTheNewestFirmware() throws Exception {
        File cloudDir = Files.createTempDirectory("cloud").toFile();
        File pkg = new File(cloudDir, "firmware/M17W/AB.397.15090301");
        pkg.getParentFile().mkdirs();
        Files.write(pkg.toPath(), bytes(200000, "newest"));
        new File(cloudDir, "firmware/M17W-costdown").mkdirs();
        Files.write(new File(cloudDir, "firmware/M17W-costdown/AB.397.15090302").toPath(), bytes(10, "other"));
        // Free port: bind port 0, read the port the OS chose, close the socket, then hand the port
        // to CloudStub.
        int port;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // CloudStub output goes to stub.log, which waitPlain polls for its "CloudStub on" line.
        Process cloud = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/cloud/CloudStub.java",
                cloudDir.getPath(), String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(new File(cloudDir, "stub.log")).start();
        try {
            waitPlain(() -> new String(Files.readAllBytes(new File(cloudDir, "stub.log").toPath())).contains("CloudStub on"), 60000);
            Application.CLOUD_ADDRESS = "127.0.0.1:" + port;
            Application.FwVer = "AB.397.15090215";   // odd date: the M17W product
            // A non-camera SSID, so the Mine tab does not open a session to DvrStub during the
            // download.
            setWifi("HomeNet");
            MainAct main = openMineTab();
            main.findViewById(R.id.bt_update).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The saved package is named by the version part after "AB.397.", here 15090301.
            File got = new File(FileSystemManager.getInstance().getFileUpdateDirectory() + "15090301");
            waitFor(() -> "固件下载完成，连接DVR后点击更新固件推送".equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(got.toPath()));
            assertEquals("15090301", SharedPreferencesDealRemote.getInstance().getKeyValue("newest_ver", ""));
        } finally {
            cloud.destroy();
            cloud.waitFor();
        }
    }

    /**
     * Pushes a 300000-byte package and its update log to DvrStub, checking the progress dialog,
     * the stored bytes, the removal of the update folder and the completion message.
     */
    @Test
    public void downloadedFirmwareIsPushedToTheCameraWithProgress() throws Exception {
        Application.FwVer = "AB.397.15090215";
        setWifi("Renvevel_DVR");
        MainAct main = openMineTab();
        waitConnected();
        // a package whose md5 starts with 0: the camera checks all 32 digits
        byte[] firmware = null;
        // Seeds fw0, fw1, … are tried in turn until the digest's first hex digit is 0; about one
        // seed in 16 qualifies.
        for (int i = 0; firmware == null || !md5(firmware).startsWith("0"); i++) {
            firmware = bytes(300000, "fw" + i);
        }
        String updateDir = FileSystemManager.getInstance().getFileUpdateDirectory();
        // Files are written only after the Mine tab has made its M17W folder, so its own package
        // scan has already run.
        waitFor(() -> new File(updateDir + "M17W").isDirectory());   // the Mine tab's own look for an old-397 package
        // The package name matches the newest_ver value set below, which is the version pushed.
        Files.write(new File(updateDir + "15090301").toPath(), firmware);
        byte[] log = "update log".getBytes(StandardCharsets.UTF_8);
        // The update log is expected to arrive on the camera side as android_update.txt.
        Files.write(new File(FileSystemManager.getInstance().getFileDownDirectory() + "android_update.txt").toPath(), log);
        SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver", "15090301");

        main.findViewById(R.id.bt_update_dvr).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the confirm click's posted work so the ProgressDialog is shown before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> logHas("firmware installed"));
        waitFor(() -> !progress.isShowing());
        assertArrayEquals(firmware, Files.readAllBytes(new File(dvrDir, "firmware1.bin").toPath()));
        assertArrayEquals(log, Files.readAllBytes(new File(dvrDir, "android_update.txt").toPath()));
        // Both the maximum and the final value equal the package size, 300000 bytes.
        assertEquals(firmware.length, progress.getMax());
        assertEquals(firmware.length, progress.getProgress());
        // the update completion: the update folders go, and the camera is told after 2 s
        assertTrue(!new File(updateDir).exists());
        waitFor(() -> logHas("update completed"));
        // only the app's own broadcasts reach that completion
        List<ShadowApplication.Wrapper> update = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("update_device")) {
                update.add(w);
            }
        }
        assertEquals(1, update.size());
        assertEquals(Context.RECEIVER_NOT_EXPORTED, update.get(0).flags & Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * A package placed in the update folder's M17W subfolder is pushed through bt_update_dvr2; the
     * camera side stores it as firmware1.bin, and afterwards the folder is removed and
     * updateOld397 is false again.
     */
    @Test
    public void old397PackageIsPushedFromItsProductFolder() throws Exception {
        Application.FwVer = "AB.397.15090215";
        setWifi("Renvevel_DVR");
        MainAct main = openMineTab();
        waitConnected();
        File productDir = new File(FileSystemManager.getInstance().getFileUpdateDirectory() + "M17W");
        waitFor(productDir::isDirectory);   // the Mine tab's own look for a package, 1.5 s after it connected
        byte[] firmware = bytes(50000, "old397");
        Files.write(new File(productDir, "PKG397.bin").toPath(), firmware);

        main.findViewById(R.id.bt_update_dvr2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> logHas("firmware installed"));
        assertArrayEquals(firmware, Files.readAllBytes(new File(dvrDir, "firmware1.bin").toPath()));
        waitFor(() -> !productDir.exists());
        assertTrue(!FileSocket.getInstance().updateOld397);
    }

    // ------------------------------------------------------------------ helpers
    private MainAct openMineTab() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.mainFragmentManager.addFragment(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Deterministic filler: a Random seeded with the seed's hashCode, so the same size and seed
     * always give the same bytes.
     */
    private static byte[] bytes(int size, String seed) {
        byte[] b = new byte[size];
        java.util.Random r = new java.util.Random(seed.hashCode());
        r.nextBytes(b);
        return b;
    }

    /**
     * BigInteger with signum 1 reads the digest as unsigned, and %032x pads to 32 digits, so a
     * digest whose first byte is 0x0a formats as "0a…" rather than "a…".
     */
    private static String md5(byte[] b) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }


    /**
     * Opens both channels directly, without any activity, and waits until both sides report them
     * up.
     */
    private void connect() throws Exception {
        CommandSocket.getInstance().connect();
        FileSocket.getInstance().Connect();
        waitConnected();
    }

    /** Both channels up, on the app's side and on the camera's. */
    private static void waitConnected() throws Exception {
        waitFor(() -> DeviceLinkState.getInstance().getSessionState() && dataConnected()
                && logHas("JSON data channel connected"));
    }

    /**
     * futureFile is null before the first connect, which counts as not connected.
     */
    private static boolean dataConnected() {
        FileSocket fs = FileSocket.getInstance();
        return fs.futureFile != null && fs.futureFile.getChannel().isConnected();
    }

    /**
     * Throws when no session line has been logged; callers use it only after waitConnected.
     */
    private static int sessionToken() {
        synchronized (dvrLog) {
            for (String line : dvrLog) {
                Matcher m = Pattern.compile("session started, token (\\d+)").matcher(line);
                if (m.find()) return Integer.parseInt(m.group(1));
            }
        }
        throw new AssertionError("no session");
    }

    /**
     * Replaces the Wi-Fi connection info with a new one carrying only the given SSID.
     */
    private void setWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Receivers are registered on the application and never unregistered in this class.
     */
    private void listen(String action) {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(action));
    }

    /**
     * True when any log line contains text as a substring.
     */
    private static boolean logHas(String text) {
        synchronized (dvrLog) {
            for (String line : dvrLog) {
                if (line.contains(text)) return true;
            }
        }
        return false;
    }

    /** The camera's log lines (without the "DvrStub: " prefix) that start with one of the prefixes. */
    private static List<String> logFrom(String... prefixes) {
        List<String> out = new ArrayList<String>();
        synchronized (dvrLog) {
            for (String line : dvrLog) {
                String l = line.replaceFirst("^DvrStub: (JSON -> )?", "");
                for (String p : prefixes) {
                    if (l.startsWith(p)) {
                        out.add(l);
                        break;
                    }
                }
            }
        }
        return out;
    }

    /** Runs the main looper (and its clock) until cond holds, 15 s at most. */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /**
     * Checks cond every 50 ms without touching the main looper; ms is the caller's timeout.
     */
    static void waitPlain(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }
}
