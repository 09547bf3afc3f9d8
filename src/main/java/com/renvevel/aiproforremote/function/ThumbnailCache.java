package com.renvevel.aiproforremote.function;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory thumbnails, keyed by the camera path (mName), a transfer name or a local path. The
 * least recently used ones go first once an eighth of the heap is in use.
 */
public class ThumbnailCache {

	private static ThumbnailCache instance;

	private final LruCache<String, Bitmap> mCache;

	private ThumbnailCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public static synchronized ThumbnailCache getInstance() {
		if (instance == null) {
			instance = new ThumbnailCache();
		}
		return instance;
	}

	/**
	 * Returns null on a miss.
	 */
	public Bitmap getThumbFromCache(String key) {
		return key == null ? null : mCache.get(key);
	}

	public void addThumbToCache(String key, Bitmap bitmap) {
		mCache.put(key, bitmap);
	}
}
