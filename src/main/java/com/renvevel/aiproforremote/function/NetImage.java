package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renvevel.aiproforremote.app.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image over HTTP into ThumbnailCache and shows it in an ImageView.
 */
public class NetImage {

	private static final String TAG = "NetImage";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads on a new thread; see getImageSyn.
	 */
	public void getImage(final String url, final Context context, final String cacheKey,
			final ImageView imageView, final boolean flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getImageSyn(url, context, cacheKey, imageView, flag);
			}
		}).start();
	}

	/**
	 * Blocking: downloads the image at url, keeps it in ThumbnailCache under cacheKey and sets it
	 * on imageView on the main thread. On failure nothing changes, so the view keeps its
	 * placeholder. Every caller passes false for flag, which is not used.
	 */
	public void getImageSyn(String url, Context context, String cacheKey,
			final ImageView imageView, boolean flag) {
		final Bitmap bitmap = download(url);
		if (bitmap == null) {
			return;
		}
		ThumbnailCache.getInstance().addThumbToCache(cacheKey, bitmap);
		if (imageView != null) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					imageView.setImageBitmap(bitmap);
				}
			});
		}
	}

	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			InputStream input = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			BaseApplication.Logd(TAG, "no image from " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
