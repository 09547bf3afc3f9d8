package com.renvevel.aiproforremote.function;

import java.io.File;
import java.io.IOException;

/**
 * The adapters' disk cache folder. They only open it (no entry is ever written or read), so this
 * only makes sure the folder exists; the size limit is not kept.
 */
public final class DiskLruCache {

	private DiskLruCache() {
	}

	/**
	 * Opens the cache in directory, creating the folder if needed.
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		return new DiskLruCache();
	}
}
