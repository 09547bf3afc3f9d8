/*
 * Robolectric tests of the phone-side file screens on real files. setUp writes three 64x48 JPEGs
 * and two 8-byte MP4 files into the download folder, plus one MP4 into the event folder, with
 * staggered modification times; tearDown deletes those files and logs out. Tests open LocalResAct
 * through open(type, isUrgent), act through grid cells, top-bar buttons and dialogs, and check
 * started intents, toasts, database rows and files on disk. After each interaction the helpers
 * advance the main looper 50 ms, so that posted work runs before the asserts.
 */
package com.renvevel.aiproforremote.local;

import static com.renvevel.aiproforremote.DialogButton.clickButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforcloud.jsonobject.AccountInfo;
import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.LinkAct;
import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.PicturePlayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.fragment.FileFragment;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.service.UploadService;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import com.google.gson.Gson;

import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;

/**
 * The phone's files: the file tab, LocalResAct with the pictures (LocalPictureFragment) and the
 * videos (LocalVedioFragment), the picture viewer and the camera link screen, on real files in the
 * app's download folders.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	/**
	 * Download and event folders from GlobalConstant, set in setUp and emptied in tearDown.
	 */
	private File down, emer;

	/** Pictures IMG1-3 (IMG3 newest) and videos FILE1-2 in the download folder, Emer1 in the event folder. */
	@Before
	public void setUp() throws Exception {
		Application.DVR_IP = "127.0.0.1";
		down = new File(GlobalConstant.getFileDownPath());
		emer = new File(GlobalConstant.getFileDownEmerPath());
		down.mkdirs();
		emer.mkdirs();
		// IMGi gets now − (10 − i) minutes: IMG1 is 9, IMG2 8 and IMG3 7 minutes old; FILE1 is 8,
		// File2 7 and EMER1 6 minutes old. The tests expect newest first, so grid cell 0 is IMG3
		// among pictures and File2 among videos.
		long now = System.currentTimeMillis();
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 1; i <= 3; i++) {
			File f = new File(down, "IMG" + i + ".JPG");
			ImageIO.write(img, "jpg", f);
			f.setLastModified(now - (10 - i) * 60000L);
		}
		video(down, "FILE1.MP4", now - 8 * 60000L);
		// Mixed case as written; later lookups use exactly "File2.MP4".
		video(down, "File2.MP4", now - 7 * 60000L);
		video(emer, "EMER1.MP4", now - 6 * 60000L);
	}

	@After
	public void tearDown() {
		// Logs out because videoUploadTakesExactlyOneFile sets an account on the shared
		// UserInfoRecord.
		UserInfoRecord.getInstance().toLogoutState();
		for (File dir : new File[] {down, emer}) {
			// Removes only the files; the folders stay for the next setUp.
			for (File f : dir.listFiles()) {
				f.delete();
			}
		}
	}

	@Test
	public void fileTabNeedsStoragePermissionThenOpensTheThreeFolders() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.fragment_item_file).performClick();
		idle();
		assertEquals(string(R.string.permission_prompt), ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Switching to the remote tab and back makes the file tab open again now that permissions
		// are granted.
		main.findViewById(R.id.fragment_item_remote).performClick();
		main.findViewById(R.id.fragment_item_file).performClick();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.act_main_fragment_container) instanceof FileFragment);
		// Rows are {view id, type, isUrgent}: events use type 2 with isUrgent 1, videos type 2
		// with isUrgent 0, and pictures type 1 with isUrgent 0.
		int[][] expected = {{R.id.rl_file_event, 2, 1}, {R.id.rl_file_video, 2, 0}, {R.id.rl_file_picture, 1, 0}};
		for (int[] entry : expected) {
			main.findViewById(entry[0]).performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(LocalResAct.class.getName(), open.getComponent().getClassName());
			assertEquals(entry[1], open.getIntExtra("type", -1));
			assertEquals(entry[2], open.getIntExtra("isUrgent", -1));
		}
	}

	@Test
	public void fileTabLeavesTheEventThumbnailAloneWhenTheEventFolderIsAFile() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The real folder is moved aside so its EMER1.MP4 survives, and the finally block moves it
		// back.
		File aside = new File(emer.getPath() + ".aside");
		emer.renameTo(aside);
		Files.write(emer.toPath(), new byte[1]);
		try {
			MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
			main.findViewById(R.id.fragment_item_file).performClick();
			idle();
			assertEquals(View.VISIBLE, main.findViewById(R.id.iv_file_event).getVisibility());
		} finally {
			emer.delete();
			aside.renameTo(emer);
		}
	}

	@Test
	public void picturesGridTapOpensTheViewerAtThatPicture() {
		LocalResAct act = open(1, 0);
		GridView grid = (GridView) act.findViewById(R.id.filelistview_gridview_pictrue);
		assertEquals(3, grid.getCount());
		assertEquals(string(R.string.album_photo), title(act));
		assertEquals(string(R.string.chose), text(topBar(act), R.id.topfunctionbar_btn_register));
		assertEquals("IMG3.JPG", text(grid.getChildAt(0), R.id.gridviewlayout_text));

		tapCell(grid, 1);
		Intent viewer = shadowOf(act).getNextStartedActivity();
		assertEquals(PicturePlayerAct.class.getName(), viewer.getComponent().getClassName());
		PicturePlayerAct player = Robolectric.buildActivity(PicturePlayerAct.class, viewer).setup().get();
		ViewPager pager = (ViewPager) player.findViewById(R.id.act_picture_player_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("IMG2.JPG", title(player));
		assertEquals(new File(down, "IMG2.JPG").getAbsolutePath(), currentPage(pager).getTag());
	}

	@Test
	public void picturesSelectedAreSharedTogether() {
		LocalResAct act = open(1, 0);
		GridView grid = (GridView) act.findViewById(R.id.filelistview_gridview_pictrue);
		clickTextButton(act);
		tapCell(grid, 0);
		tapCell(grid, 2);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertTrue(act.findViewById(R.id.bt_share).isEnabled());

		act.findViewById(R.id.bt_share).performClick();
		Intent send = sharedIntent(act);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertTrue(uris.get(0).toString().endsWith("IMG3.JPG"));
		assertTrue(uris.get(1).toString().endsWith("IMG1.JPG"));
	}

	@Test
	public void picturesSelectAllAndDeleteRemovesTheFiles() {
		LocalResAct act = open(1, 0);
		GridView grid = (GridView) act.findViewById(R.id.filelistview_gridview_pictrue);
		clickTextButton(act);
		topBar(act).getChooseAll().performClick();
		assertTrue(act.findViewById(R.id.bt_del).isEnabled());
		act.findViewById(R.id.bt_del).performClick();
		clickButton(ShadowDialog.getLatestDialog(), string(R.string.confirm));
		idle();
		assertEquals(0, grid.getCount());
		for (int i = 1; i <= 3; i++) {
			assertFalse(new File(down, "IMG" + i + ".JPG").exists());
		}
		assertTrue(new File(down, "FILE1.MP4").exists());
	}

	/** A long press opens the file list's own function bar; its delete removes the selected picture. */
	@Test
	public void pictureFunctionBarDeletesTheLongPressedPicture() {
		LocalResAct act = open(1, 0);
		GridView grid = (GridView) act.findViewById(R.id.filelistview_gridview_pictrue);
		View cell = grid.getChildAt(1);
		// Calls the grid's long-click listener directly for cell 1, which is IMG2.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 1, 1);
		View bar = act.findViewById(R.id.filelistview_functionbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar's child with id 0 is the delete button this test presses.
		bar.findViewById(0).performClick();
		idle();
		assertFalse(new File(down, "IMG2.JPG").exists());
		assertEquals(2, grid.getCount());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void videosGridShowsThumbnailsAndTapPlays() {
		Bitmap thumb = Bitmap.createBitmap(18, 12, Bitmap.Config.ARGB_8888);
		String file1 = new File(down, "FILE1.MP4").getPath();
		ThumbnailCache.getInstance().addThumbToCache(file1, thumb);
		LocalResAct act = open(2, 0);
		GridView grid = (GridView) act.findViewById(R.id.gv_pic);
		assertEquals(string(R.string.video), title(act));
		assertEquals(2, grid.getCount());
		assertEquals("File2.MP4", text(grid.getChildAt(0), R.id.lvlayout_item_resourcelist_name));
		ImageView image = (ImageView) grid.getChildAt(1).findViewById(R.id.lvlayout_item_resourcelist_imageview);
		assertSame(thumb, ((BitmapDrawable) image.getDrawable()).getBitmap());

		image.performClick();
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(CloudLivePayerAct.class.getName(), play.getComponent().getClassName());
		assertEquals(file1, play.getStringExtra("intent-extra_playurl"));
		// The default of true means a missing extra fails this check.
		assertFalse(play.getBooleanExtra("intent-extra_islive", true));
	}

	@Test
	public void eventVideosListTheEventFolderWithoutShareAndUpload() {
		LocalResAct act = open(2, 1);
		GridView grid = (GridView) act.findViewById(R.id.gv_pic);
		assertEquals(string(R.string.event), title(act));
		assertEquals(1, grid.getCount());
		assertEquals("EMER1.MP4", text(grid.getChildAt(0), R.id.lvlayout_item_resourcelist_name));
		assertEquals(View.GONE, act.findViewById(R.id.local_share).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.local_checkboxUpload).getVisibility());
	}

	@Test
	public void videoDeleteRemovesTheFileAndItsCollectRow() {
		collectDao().insert(new Collect(null, "File2.MP4", 0));
		LocalResAct act = open(2, 0);
		GridView grid = (GridView) act.findViewById(R.id.gv_pic);
		clickTextButton(act);
		check(grid, 0);
		assertTrue(act.findViewById(R.id.bt_del).isEnabled());
		act.findViewById(R.id.bt_del).performClick();
		clickButton(ShadowDialog.getLatestDialog(), string(R.string.confirm));
		assertFalse(new File(down, "File2.MP4").exists());
		assertEquals(0, collectDao().queryBuilder().where(CollectDao.Properties.Name.eq("File2.MP4")).count());
		assertEquals(1, grid.getCount());
	}

	@Test
	public void videoShareSendsTheOneSelectedVideo() {
		LocalResAct act = open(2, 0);
		GridView grid = (GridView) act.findViewById(R.id.gv_pic);
		clickTextButton(act);
		check(grid, 1);
		act.findViewById(R.id.bt_share).performClick();
		Intent send = sharedIntent(act);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("FILE1.MP4"));
	}

	/** Sharing needs a network other than the camera's Wi-Fi. */
	@Test
	public void shareOnTheCameraWifiOnlyTips() {
		// Sets the DHCP gateway to the address that setUp puts in Application.DVR_IP, so the phone
		// counts as on the camera's Wi-Fi.
		onCameraWifi();
		LocalResAct act = open(1, 0);
		clickTextButton(act);
		tapCell((GridView) act.findViewById(R.id.filelistview_gridview_pictrue), 0);
		act.findViewById(R.id.bt_share).performClick();
		idle();
		assertEquals(string(R.string.tip_net_change), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void videoUploadTakesExactlyOneFile() throws Exception {
		UserInfoRecord.getInstance().setAccount(new Gson().fromJson("{\"userId\":7,\"expires\":3600}", AccountInfo.class));
		LocalResAct act = open(2, 0);
		GridView grid = (GridView) act.findViewById(R.id.gv_pic);
		Button upload = (Button) act.findViewById(R.id.local_checkboxUpload);
		upload.performClick();
		idle();
		assertEquals("请选择文件！", ShadowToast.getTextOfLatestToast());
		clickTextButton(act);
		check(grid, 0);
		check(grid, 1);
		upload.performClick();
		idle();
		assertEquals("最多只能选择一个视频", ShadowToast.getTextOfLatestToast());
		// A second click on cell 0's checkbox clears it, leaving only cell 1 selected.
		check(grid, 0);
		upload.performClick();
		Intent service;
		// Skips other started services until UploadService's intent is found; assertNotNull fails
		// once the queue is exhausted.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(service);
		} while (service.getComponent() == null || !service.getComponent().getClassName().equals(UploadService.class.getName()));
		assertEquals(new File(down, "FILE1.MP4").getPath(), service.getStringExtra(UploadService.EXTRA_PATH));
	}

	@Test
	public void functionButtonOpensTheLinkScreen() {
		LocalResAct act = open(2, 0);
		act.findViewById(R.id.topfunctionbar_imagebtn_function).performClick();
		Intent link = shadowOf(act).getNextStartedActivity();
		assertEquals(LinkAct.class.getName(), link.getComponent().getClassName());

		LinkAct linkAct = Robolectric.buildActivity(LinkAct.class, link).setup().get();
		TextView state = (TextView) linkAct.findViewById(R.id.tv_linkState);
		assertEquals(string(R.string.tip_device_not_link), state.getText().toString());
		onCameraWifi();
		linkAct = Robolectric.buildActivity(LinkAct.class, link).setup().get();
		state = (TextView) linkAct.findViewById(R.id.tv_linkState);
		assertEquals(string(R.string.tip_device_linked), state.getText().toString());
		linkAct.findViewById(R.id.bt_wifiSetting).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(linkAct).getNextStartedActivity().getAction());
	}

	private static void assertNull(Object o) {
		org.junit.Assert.assertNull(o);
	}

	/**
	 * Writes 8 bytes forming one MP4 box header (4-byte size 8, then type "free") and sets the
	 * modification time that orders the grid.
	 */
	private static void video(File dir, String name, long time) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
		f.setLastModified(time);
	}

	/**
	 * type and isUrgent take the values from the file-tab table; the idle lets the screen's posted
	 * loading finish.
	 */
	private static LocalResAct open(int type, int isUrgent) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalResAct.class);
		intent.putExtra("type", type);
		intent.putExtra("isUrgent", isUrgent);
		LocalResAct act = Robolectric.buildActivity(LocalResAct.class, intent).setup().get();
		idle();
		return act;
	}

	/**
	 * LocalResAct's top bar, or PicturePlayerAct's bar when the first id is absent.
	 */
	private static TopFunctionBar topBar(Activity act) {
		TopFunctionBar bar = act.findViewById(R.id.act_res_topfunctionbar);
		return bar != null ? bar : (TopFunctionBar) act.findViewById(R.id.act_picture_player_topfunctionbar);
	}

	private static String title(Activity act) {
		return text(topBar(act), R.id.topfunctionbar_tv_title);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The top bar's text button, which switches the grid into select mode in these tests.
	 */
	private static void clickTextButton(Activity act) {
		act.findViewById(R.id.topfunctionbar_btn_register).performClick();
		idle();
	}

	private static void tapCell(GridView grid, int position) {
		// The position doubles as the item id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	private static void check(GridView grid, int position) {
		// Clicks the cell's own checkbox, so a second call on the same cell unchecks it.
		CheckBox box = (CheckBox) grid.getChildAt(position).findViewById(R.id.cb_select);
		box.performClick();
		idle();
	}

	private static View currentPage(ViewPager pager) {
		// The visible page is the child whose left edge equals the pager's horizontal scroll.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		throw new AssertionError("no page shown");
	}

	/** The share chooser started by the activity, and the share intent inside it. */
	private static Intent sharedIntent(Activity act) {
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The inner intent must grant read access to the shared URIs.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		return send;
	}

	private static void onCameraWifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = new DhcpInfo();
		info.gateway = 0x0100007f; // 127.0.0.1, little-endian as Android keeps it
		shadowOf(wifi).setDhcpInfo(info);
	}

	private static CollectDao collectDao() {
		return new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "db", null)
				.getWritableDatabase()).newSession().getCollectDao();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void idle() {
		// Advances the main looper clock by 50 ms, running tasks posted or delayed up to that
		// point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
