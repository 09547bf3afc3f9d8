/*
 * Exercises the camera file screens for event videos, videos and photos under Robolectric. They
 * run against a DvrStub child process that serves a temporary folder over HTTP on port 80. setUp
 * resets CommandSocket and TransferFileManager and marks storage as mounted. It then rebuilds the
 * Normal, Event and Photo folders with files spaced an hour apart, so lists are expected newest
 * first, and makes the oldest event clip read-only, which the app shows as locked. Tests drive the
 * screens with clicks, touch drags and dialog buttons, then poll with a waitFor that also moves
 * the looper clock on. They check the served folder, the CollectDao table and toasts. One test
 * stops the camera process and restarts it before finishing.
 */
package com.renvevel.aiproforremote.files;

import static com.renvevel.aiproforremote.DialogButton.clickButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.DvrEmergenVideoAct;
import com.renvevel.aiproforremote.activity.DvrMiniVideoAct;
import com.renvevel.aiproforremote.activity.DvrPictureAct;
import com.renvevel.aiproforremote.activity.MineCamera;
import com.renvevel.aiproforremote.activity.PreviewPicture;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.CommandSocket;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.ManagerHandler;
import com.renvevel.aiproforremote.manager.TransferFileManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * The camera's file lists (event videos, videos, photos) against the camera stand-in
 * (stubs/dvr/DvrStub.java) on 127.0.0.1:80, which serves the files of a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {

	/**
	 * The folder the camera process serves, shared by all tests.
	 */
	private static File root;
	private static Process camera;

	/**
	 * This test's Normal, Event and Photo folders under root.
	 */
	private File normal, event, photo;

	@BeforeClass
	public static void startCamera() throws Exception {
		root = Files.createTempDirectory("dvrfiles").toFile();
		startStandIn();
	}

	@AfterClass
	public static void stopCamera() throws Exception {
		camera.destroy();
		camera.waitFor();
	}

	/** Another run may hold port 80 for a while: start again until this one serves it. */
	private static void startStandIn() throws Exception {
		// The camera process's output goes to this log, which is read to tell when it is
		// listening.
		File log = new File(root, "stub.log");
		long end = System.currentTimeMillis() + 90000;
		while (true) {
			// Each attempt starts with no log, so the text from an earlier process cannot be
			// mistaken for this one's.
			log.delete();
			camera = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/dvr/DvrStub.java",
					root.getPath()).redirectErrorStream(true).redirectOutput(log).start();
			// Waits while the process is alive and has not yet reported listening; a process that
			// exits ends the wait and leads to another try.
			while (camera.isAlive() && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("DvrStub: HTTP on"))) {
				Thread.sleep(100);
			}
			if (camera.isAlive()) {
				return;
			}
			// Retries for up to 90 s before failing.
			assertTrue("camera stand-in did not start", System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
	}

	/** Two files in each folder, the newer second; EMER0001 is locked. */
	@Before
	public void setUp() throws Exception {
		// No port is given, so the app talks to port 80, where the camera process listens.
		Application.DVR_IP = "127.0.0.1";
		// As in a fresh app after its start (BaseStartAct): no JSON session and no transfer yet, and
		// the phone's storage mounted.
		CommandSocket.getInstance().init();
		// Clears any transfer left by an earlier test.
		TransferFileManager.getInstance().reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		normal = folder("Normal");
		event = folder("Event");
		photo = folder("Photo");
		// An hour between files sets the newest-first order: FILE0002 before FILE0001, and
		// EMER0003, EMER0002, EMER0001.
		long hour = 3600_000L, now = System.currentTimeMillis();
		video(normal, "FILE0001.MP4", now - 2 * hour);
		video(normal, "FILE0002.MP4", now - hour);
		video(event, "EMER0001.MP4", now - 3 * hour);
		video(event, "EMER0002.MP4", now - 2 * hour);
		video(event, "EMER0003.MP4", now - hour);
		// A read-only file is what the screens show as locked: the tests expect a lock icon on
		// EMER0001 and select-all to skip it.
		Files.setPosixFilePermissions(new File(event, "EMER0001.MP4").toPath(), PosixFilePermissions.fromString("r--r--r--"));
		picture(photo, "IMG0001.JPG", now - 2 * hour);
		picture(photo, "IMG0002.JPG", now - hour);
	}

	private static File folder(String name) throws Exception {
		File dir = new File(root, name);
		// listFiles is null on the first run, when the folder does not exist yet; files from
		// earlier tests (OLD…, FILE0003, IMG0003) are removed here.
		File[] old = dir.listFiles();
		if (old != null) {
			for (File f : old) {
				f.delete();
			}
		}
		dir.mkdirs();
		return dir;
	}

	/** A 64 x 48 JPEG photo. */
	private static void picture(File dir, String name, long time) throws Exception {
		File f = new File(dir, name);
		// A blank 64 by 48 image; its width tells the photo apart from the camera's 160 px
		// thumbnail later.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		f.setLastModified(time);
	}

	private static void video(File dir, String name, long time) throws Exception {
		File f = new File(dir, name);
		// The name is part of the content, so every file's bytes differ.
		Files.write(f.toPath(), ("video " + name).getBytes());
		f.setLastModified(time);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void eachListOpensFromMineCameraInPlaybackAndPagesTheCameraFolder() throws Exception {
		// Adds 17 clips, OLD0003 to OLD0019, timed seconds after the epoch, so they are older than
		// the rest; Normal then holds 19 files with OLD0003 last.
		for (int i = 3; i < 20; i++) {
			video(normal, String.format("OLD%04d.MP4", i), 1000L * i);
		}
		Activity mine = Robolectric.buildActivity(MineCamera.class).setup().get();
		int[] buttons = {R.id.bt_camera_event, R.id.bt_camera_video, R.id.bt_camera_photo};
		Class<?>[] screens = {DvrEmergenVideoAct.class, DvrMiniVideoAct.class, DvrPictureAct.class};
		// The camera lists files as /SD/<folder>/<name>.
		String[] first = {"/SD/Event/EMER0003.MP4", "/SD/Normal/FILE0002.MP4", "/SD/Photo/IMG0002.JPG"};
		String[] last = {"/SD/Event/EMER0001.MP4", "/SD/Normal/OLD0003.MP4", "/SD/Photo/IMG0001.JPG"};
		// Three event clips, the 19 videos added above, and two photos.
		int[] counts = {3, 19, 2};
		for (int i = 0; i < 3; i++) {
			mine.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(mine).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
			final List<FileNode> list = list(c.get());
			final int count = counts[i];
			// count is copied into a final local so the lambda can read it.
			waitFor(() -> list.size() == count);
			// An open list screen leaves the camera in playback, read back through its config
			// endpoint.
			assertEquals("enter", cameraProperty("Playback"));
			assertEquals(first[i], list.get(0).mName);
			assertEquals(last[i], list.get(count - 1).mName);
			// The count label is the tip text followed by the number.
			assertEquals(string(R.string.tip_file_count) + count, ((TextView) c.get().findViewById(R.id.video_amount)).getText().toString());
			assertTrue(c.get().findViewById(R.id.topfunctionbar_imagebtn_back).isEnabled());
			// The handler is read before destroy so its removal from the shared ManagerHandler
			// list can be checked afterwards.
			Object handler = ReflectionHelpers.getField(c.get(), "myHandler");
			c.pause().stop().destroy();
			// Closing the screen is expected to switch playback to exit.
			waitFor(() -> "exit".equals(cameraProperty("Playback")));
			// The closed screen's handler is out of the shared registry.
			assertFalse(((List<?>) ReflectionHelpers.getField(ManagerHandler.getManagerHandler(), "handlers")).contains(handler));
		}
	}

	@Test
	public void aListTheCameraFailsToSendStillEndsTheLoadingAndFreesBack() throws Exception {
		// A camera that enters playback but fails the listing.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Directory requests get a 500 with no body; any other request gets a 200 reply carrying a
		// short success text.
		failing.createContext("/", ex -> {
			if (ex.getRequestURI().getQuery().contains("action=dir")) {
				ex.sendResponseHeaders(500, -1);
			} else {
				byte[] ok = "0\nOK\n".getBytes("UTF-8");
				ex.sendResponseHeaders(200, ok.length);
				ex.getResponseBody().write(ok);
			}
			ex.close();
		});
		failing.start();
		try {
			// The port is chosen by the system, so it is added to DVR_IP.
			Application.DVR_IP = "127.0.0.1:" + failing.getAddress().getPort();
			for (Class<?> screen : new Class<?>[] {DvrEmergenVideoAct.class, DvrMiniVideoAct.class, DvrPictureAct.class}) {
				Activity act = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
				// Even with the listing failed, the back button must be enabled again and the
				// loading view hidden, leaving an empty list.
				waitFor(() -> act.findViewById(R.id.topfunctionbar_imagebtn_back).isEnabled()
						&& act.findViewById(R.id.video_loading).getVisibility() == View.GONE);
				assertTrue(list(act).isEmpty());
			}
		} finally {
			// Stopped in finally so a failed assert does not leave the server running.
			failing.stop(0);
		}
	}

	@Test
	public void pullToRefreshReloadsAndToastsAfterTenSecondsWhenTheCameraIsSilent() throws Exception {
		DvrMiniVideoAct act = open(DvrMiniVideoAct.class, 2);
		video(normal, "FILE0003.MP4", System.currentTimeMillis());
		// The new file is the newest, so after the reload it heads the list.
		pull(act.myPullRefreshListView);
		waitFor(() -> act.list.size() == 3 && !act.myPullRefreshListView.isRefreshing());
		assertEquals("/SD/Normal/FILE0003.MP4", act.list.get(0).mName);

		// With the camera stopped, the next pull gets no reply at all.
		camera.destroy();
		camera.waitFor();
		try {
			// Clears earlier toasts so an old one cannot satisfy the wait.
			ShadowToast.reset();
			// uptimeMillis is the looper clock, which waitFor moves on 20 ms a turn, so the 10 s
			// check counts at least 500 turns, not wall time.
			long pulled = SystemClock.uptimeMillis();
			pull(act.myPullRefreshListView);
			waitFor(() -> string(R.string.tip_refresh_failure).equals(ShadowToast.getTextOfLatestToast())
					&& !act.myPullRefreshListView.isRefreshing());
			assertTrue(SystemClock.uptimeMillis() - pulled >= 10000);
			// A failed refresh keeps the three rows already loaded.
			assertEquals(3, act.list.size());
		} finally {
			// Restarted in finally so later tests still have a camera.
			startStandIn();
		}
	}

	@Test
	public void rowsShowTheCameraThumbnails() throws Exception {
		String newest = "/SD/Photo/IMG0003.JPG";
		// A new newest photo, so no earlier test can have cached its thumbnail, as the null check
		// shows.
		picture(photo, "IMG0003.JPG", System.currentTimeMillis());
		assertNull(ThumbnailCache.getInstance().getThumbFromCache(newest));
		DvrPictureAct act = open(DvrPictureAct.class, 3);
		// Passes only when row 0's image shows the very bitmap held in ThumbnailCache.
		waitFor(() -> {
			View row = row(act.myPullRefreshListView, 0);
			Bitmap thumb = ThumbnailCache.getInstance().getThumbFromCache(newest);
			Drawable shown = row == null ? null : ((ImageView) row.findViewById(R.id.preview_thumb)).getDrawable();
			return thumb != null && shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == thumb;
		});
		// The camera's 160 px thumbnail, not the 64 px photo.
		assertEquals(160, ThumbnailCache.getInstance().getThumbFromCache(newest).getWidth());

		// A refresh lists each photo name once in the shared image list.
		pull(act.myPullRefreshListView);
		waitFor(() -> !act.myPullRefreshListView.isRefreshing());
		// Three photos in the folder, so three entries: the refresh adds none twice.
		assertEquals(3, FileList.getInstance().getImageList().size());
	}

	@Test
	public void selectAllLeavesLockedFilesOutAndDeleteRemovesTheSelectedFromTheCamera() throws Exception {
		DvrEmergenVideoAct act = open(DvrEmergenVideoAct.class, 3);
		// With nothing selected, delete only shows a toast.
		act.deleteBtn.performClick();
		assertEquals(string(R.string.tip_chose_file), ShadowToast.getTextOfLatestToast());

		// The register button switches on edit mode, showing the function bar and row checkboxes.
		act.findViewById(R.id.topfunctionbar_btn_register).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.preview_functionBar).getVisibility());
		// Lets the list lay out its rows before they are read.
		idle();
		assertEquals(View.VISIBLE, row(act.myPullRefreshListView, 0).findViewById(R.id.cb_select).getVisibility());
		// Select-all picks 2 of the 3 rows, skipping the locked one; a second press clears, and a
		// third selects again for the delete.
		act.selectAllBtn.performClick();
		assertEquals(2, act.adapter.SelectItem.size());
		act.selectAllBtn.performClick();
		assertEquals(0, act.adapter.SelectItem.size());
		act.selectAllBtn.performClick();

		act.deleteBtn.performClick();
		// Confirming the delete shows a progress dialog, which closes when the deletes end.
		clickButton(ShadowDialog.getLatestDialog(), string(R.string.confirm));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(() -> !progress.isShowing());
		// Only the locked clip is left, both on the camera and in the list.
		assertArrayEquals(new String[] {"EMER0001.MP4"}, event.list());
		assertEquals(1, act.list.size());
	}

	@Test
	public void aDeleteTheCameraRefusesClosesTheProgressAndTells() throws Exception {
		DvrEmergenVideoAct act = open(DvrEmergenVideoAct.class, 3);
		act.findViewById(R.id.topfunctionbar_btn_register).performClick();
		act.selectAllBtn.performClick();
		// The newest clip is gone from the camera meanwhile, so its delete fails first.
		new File(event, "EMER0003.MP4").delete();
		act.deleteBtn.performClick();
		clickButton(ShadowDialog.getLatestDialog(), string(R.string.confirm));
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// The failure toast appears, and EMER0002, after the failed clip, is still on the camera.
		assertEquals(string(R.string.message_command_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(event, "EMER0002.MP4").exists());
	}

	@Test
	public void rowDeleteRemovesOneFileAndALockedRowCannotBeDeleted() throws Exception {
		DvrEmergenVideoAct act = open(DvrEmergenVideoAct.class, 3);
		idle();
		// Row 2 is the oldest clip, the locked one: lock icon shown, delete button disabled.
		View locked = row(act.myPullRefreshListView, 2);
		assertEquals("EMER0001.MP4", ((TextView) locked.findViewById(R.id.preview_title)).getText().toString());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_lock).getVisibility());
		assertFalse(locked.findViewById(R.id.preview_del_btn).isEnabled());

		// Deleting from row 0 removes just EMER0003; the other two stay.
		row(act.myPullRefreshListView, 0).findViewById(R.id.preview_del_btn).performClick();
		clickButton(ShadowDialog.getLatestDialog(), string(R.string.confirm));
		waitFor(() -> !new File(event, "EMER0003.MP4").exists());
		waitFor(() -> act.list.size() == 2);
		assertTrue(new File(event, "EMER0001.MP4").exists());
		assertTrue(new File(event, "EMER0002.MP4").exists());
	}

	@Test
	public void downloadPutsAnEventFileIntoTheEmerFolderAndMarksTheRow() throws Exception {
		DvrEmergenVideoAct act = open(DvrEmergenVideoAct.class, 3);
		idle();
		row(act.myPullRefreshListView, 0).findViewById(R.id.preview_download_btn).performClick();
		clickButton(ShadowDialog.getLatestDialog(), string(R.string.confirm));
		// Event clips are downloaded into the emergency download folder.
		File local = new File(GlobalConstant.getFileDownEmerPath(), "EMER0003.MP4");
		// Also waits for row 0's download button to take the download_sel background.
		waitFor(() -> local.exists() && downloadMarked(act.myPullRefreshListView, 0));
		assertArrayEquals(Files.readAllBytes(new File(event, "EMER0003.MP4").toPath()), Files.readAllBytes(local.toPath()));
		// The media scanner was asked to scan the download folder.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(GlobalConstant.getFileDownEmerPath()));
		assertFalse(downloadMarked(act.myPullRefreshListView, 1));
	}

	@Test
	public void collectDownloadsThePhotoAndUncollectRemovesItsRow() throws Exception {
		DvrPictureAct act = open(DvrPictureAct.class, 2);
		idle();
		row(act.myPullRefreshListView, 0).findViewById(R.id.preview_collect_btn).performClick();
		// Cancelling the collect dialog leaves no collect row.
		clickButton(ShadowDialog.getLatestDialog(), string(R.string.cancel2));
		assertEquals(0, collectRows("IMG0002.JPG"));

		row(act.myPullRefreshListView, 0).findViewById(R.id.preview_collect_btn).performClick();
		// The collect row is already written when the dialog opens, before any confirm.
		assertEquals(1, collectRows("IMG0002.JPG"));
		// Confirming downloads the photo into the download folder and shows the success toast.
		clickButton(ShadowDialog.getLatestDialog(), string(R.string.confirm));
		File local = new File(GlobalConstant.getFileDownPath(), "IMG0002.JPG");
		waitFor(() -> local.exists() && string(R.string.succeed_collect).equals(ShadowToast.getTextOfLatestToast()));

		idle();
		// Tapping a collected row uncollects it: its row is gone and a cancel toast shows.
		row(act.myPullRefreshListView, 0).findViewById(R.id.preview_collect_btn).performClick();
		assertEquals(0, collectRows("IMG0002.JPG"));
		assertEquals(string(R.string.cancel_collect), ShadowToast.getTextOfLatestToast());

		// Collected again, the photo already on the phone is not downloaded a second time.
		row(act.myPullRefreshListView, 0).findViewById(R.id.preview_collect_btn).performClick();
		// With the file already on the phone, collecting again shows success at once, with no
		// confirm dialog.
		assertEquals(1, collectRows("IMG0002.JPG"));
		assertEquals(string(R.string.succeed_collect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAVideoOpensThePlayerWithTheList() throws Exception {
		DvrMiniVideoAct act = open(DvrMiniVideoAct.class, 2);
		idle();
		// Row 1 holds the older clip, FILE0001.
		row(act.myPullRefreshListView, 1).performClick();
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(CloudLivePayerAct.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1/SD/Normal/FILE0001.MP4", play.getStringExtra("intent-extra_playurl"));
		assertEquals(Arrays.asList("http://127.0.0.1/SD/Normal/FILE0002.MP4", "http://127.0.0.1/SD/Normal/FILE0001.MP4"),
				play.getStringArrayListExtra("intent-extra_playurl_all"));
		assertFalse(play.getBooleanExtra("intent-extra_islive", true));
	}

	@Test
	public void tappingAPhotoPreviewsItFromTheCamera() throws Exception {
		DvrPictureAct act = open(DvrPictureAct.class, 2);
		idle();
		row(act.myPullRefreshListView, 1).performClick();
		Intent preview = shadowOf(act).getNextStartedActivity();
		assertEquals(PreviewPicture.class.getName(), preview.getComponent().getClassName());
		// The photo is passed as a name and its camera folder.
		assertEquals("IMG0001.JPG", preview.getStringExtra("file_name"));
		assertEquals("/SD/Photo/", preview.getStringExtra("file_path"));

		PreviewPicture shown = Robolectric.buildActivity(PreviewPicture.class, preview).setup().get();
		ImageView image = (ImageView) ((ViewGroup) shown.findViewById(R.id.fl_preview_picture)).getChildAt(0);
		// The preview downloads the photo into the app's file cache folder.
		File cached = new File(FileSystemManager.getInstance().getFileCacheDirectory(), "IMG0001.JPG");
		// The 64 px wide photo itself, not the loading picture.
		waitFor(() -> cached.exists() && image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);

		// A photo the camera no longer has shows the failure picture.
		new File(photo, "IMG0002.JPG").delete();
		// Row 0 is IMG0002, which was just deleted from the camera.
		row(act.myPullRefreshListView, 0).performClick();
		PreviewPicture gone = Robolectric.buildActivity(PreviewPicture.class, shadowOf(act).getNextStartedActivity()).setup().get();
		ImageView goneImage = (ImageView) ((ViewGroup) gone.findViewById(R.id.fl_preview_picture)).getChildAt(0);
		waitFor(() -> shadowOf(goneImage.getDrawable()).getCreatedFromResId() == R.drawable.remote_player_failue);
	}

	// ------------------------------------------------------------------ helpers

	@SuppressWarnings("unchecked")
	private static List<FileNode> list(Activity act) throws Exception {
		// The field is read by reflection as the public "list", so one helper serves all three
		// screen classes.
		return (List<FileNode>) act.getClass().getField("list").get(act);
	}

	private static <T extends Activity> T open(Class<T> screen, int files) throws Exception {
		T act = Robolectric.buildActivity(screen).setup().get();
		List<FileNode> list = list(act);
		// Returns once the screen has loaded the given number of files.
		waitFor(() -> list.size() == files);
		return act;
	}

	/** The row of data position i (the list has one header row). */
	private static View row(PullToRefreshListView ptr, int i) {
		ListView lv = ptr.getRefreshableView();
		// Child 0 is the header, and getChildAt counts from the first visible row: with the top
		// showing, data row 0 is child 1; a row not on screen gives null.
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	private static boolean downloadMarked(PullToRefreshListView ptr, int i) {
		View row = row(ptr, i);
		// A row counts as marked when its download button's background came from download_sel.
		return row != null && shadowOf(row.findViewById(R.id.preview_download_btn).getBackground())
				.getCreatedFromResId() == R.drawable.download_sel;
	}

	/** Drags the list down past the refresh threshold and lets go. */
	private static void pull(View ptr) {
		long t = SystemClock.uptimeMillis();
		// All events share one time; y runs from 10 to 800 in 40 moves of 20 px.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 800; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	private static long collectRows(String name) {
		// Opens the app's "db" database for each count and closes it, so no handle is left open
		// between calls.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "db", null).getWritableDatabase();
		try {
			CollectDao dao = new DaoMaster(db).newSession().getCollectDao();
			return dao.queryBuilder().where(CollectDao.Properties.Name.eq(name)).count();
		} finally {
			db.close();
		}
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String cameraProperty(String property) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://127.0.0.1/cgi-bin/Config.cgi?action=get&property=Camera.Menu." + property).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			String reply = out.toString("UTF-8");
			// Keeps the text after the first '=', trimmed: a reply line "x=enter" gives "enter".
			return reply.substring(reply.indexOf('=') + 1).trim();
		} finally {
			c.disconnect();
		}
	}

	private static void idle() {
		// Moves the looper clock on 50 ms, running anything due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper, its clock moving on 20 ms a turn, until cond holds (15 s at most). */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Unlike StubCloud.waitFor, each turn moves the looper clock on 20 ms, so delayed
			// messages such as the 10 s refresh timeout can fire; the limit of 15 s is wall time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
