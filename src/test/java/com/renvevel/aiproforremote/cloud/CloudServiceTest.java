/*
 * Tests cloud upload, upload cancel, video sharing and the shop page, against one StubCloud
 * process that holds a single account. The upload tests log in through CloudAccountTest.logIn and
 * create UploadService by hand. They register its binder with the shadow application, so MainAct's
 * bind request connects to that instance. Robolectric starts no service by itself, so each test
 * takes the start intent the app queued and passes it to onStartCommand. Results are read from
 * toasts and from the upload folder in the StubCloud directory.
 */
package com.renvevel.aiproforremote.cloud;

import static com.renvevel.aiproforremote.cloud.StubCloud.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.renvevel.aiproforcloud.networklibrary.LibNetwork;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.ShopAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.service.UploadService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Upload into the cloud and its cancel, sharing a video, and the shop page, against the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {
	static StubCloud cloud;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StubCloud.start("13900000001 123456 Frank");
	}

	@AfterClass
	public static void stopCloud() throws Exception {
		cloud.stop();
	}

	@Before
	public void pointAtStandIns() {
		// The static Application addresses are set again for every test, as the account tests also
		// set them.
		Application.CLOUD_ADDRESS = cloud.address();
		Application.DVR_IP = "127.0.0.1";
		UserInfoRecord.getInstance().toLogoutState();
	}

	/** MainAct, logged in, with the upload service ready to be bound and started. */
	static UploadService uploadReady(MainAct main) throws Exception {
		CloudAccountTest.logIn(new Intent(), "13900000001", "123456");
		// Creates the service and runs its onCreate.
		UploadService service = Robolectric.setupService(UploadService.class);
		// The intent the app binds with; registering it with a component name and the service's
		// onBind result makes the shadow application connect MainAct to this instance.
		Intent bind = new Intent("com.renvevel.aiproforremote.service.MSG_ACTION").setPackage(main.getPackageName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(main, UploadService.class), service.onBind(bind));
		return service;
	}

	/** The upload's start (the binding is listed among the started services too). */
	static Intent uploadStart() {
		// Entries without a component are skipped; if the queue empties first, the null intent
		// makes the test fail with an exception.
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent.getComponent() == null);
		return intent;
	}

	static File video(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the content repeatable across runs; the bytes only matter
		// for the comparison after upload.
		new Random(size).nextBytes(data);
		// A new temporary folder per file, so names never clash between tests.
		File f = new File(Files.createTempDirectory("album").toFile(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void uploadPutsTheVideoIntoTheCloud() throws Exception {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		UploadService service = uploadReady(main);
		File video = video("trip.MP4", 300000);

		// This only leads to a queued service start; the test then takes that intent and runs it
		// on the service itself.
		RemoteManager.getInstance().uploadFile(Arrays.asList(video.getPath()), "", "", 3, main, true);
		Intent start = uploadStart();
		assertEquals(UploadService.class.getName(), start.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		// After the idle exactly one connection is bound: MainAct's to the registered service.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		service.onStartCommand(start, 0, 1);

		waitFor(() -> Application.getAppString(R.string.tip_upload_success).equals(ShadowToast.getTextOfLatestToast()));
		// The server's stored copy must match the local file byte for byte.
		assertArrayEquals(Files.readAllBytes(video.toPath()),
				Files.readAllBytes(new File(cloud.dir, "upload/trip.MP4").toPath()));
	}

	@Test
	public void cancelStopsTheUploadInProgress() throws Exception {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		UploadService service = uploadReady(main);
		// With no upload running, CancleUpload returns -1; once one has started, 0.
		assertEquals(-1, LibNetwork.getInstance().CancleUpload());

		// 8 MB, so the upload is still running when the cancel comes right after the start.
		File video = video("long.MP4", 8000000);
		RemoteManager.getInstance().uploadFile(Arrays.asList(video.getPath()), "", "", 3, main, true);
		service.onStartCommand(uploadStart(), 0, 1);
		assertEquals(0, LibNetwork.getInstance().CancleUpload());

		waitFor(() -> Application.getAppString(R.string.tip_upload_cancel).equals(ShadowToast.getTextOfLatestToast()));
		// A second's grace after the cancel toast, so a late write on the server side would show
		// up before the file is checked to be absent.
		Thread.sleep(1000);
		assertFalse(new File(cloud.dir, "upload/long.MP4").exists());
	}

	@Test
	public void shareOpensThePhonesShareChooserForTheVideo() throws Exception {
		ShopAct act = Robolectric.buildActivity(ShopAct.class).setup().get();
		File video = video("share.MP4", 1000);
		RemoteManager.getInstance().showShareDialog(Arrays.asList(video.getPath()), 2, act);
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent in EXTRA_INTENT, with a video MIME type.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
	}

	@Test
	public void shopShowsTheCloudShopPage() {
		ShopAct shop = Robolectric.buildActivity(ShopAct.class).setup().get();
		WebView page = (WebView) shop.findViewById(R.id.wv_shop);
		// The page is loaded from the cloud address set in pointAtStandIns, over http, with /shop
		// appended.
		assertEquals("http://" + cloud.address() + "/shop", shadowOf(page).getLastLoadedUrl());
	}
}
