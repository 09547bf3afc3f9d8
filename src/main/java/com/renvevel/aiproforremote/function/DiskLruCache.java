package com.renvevel.aiproforremote.function;

import java.io.File;
import java.io.IOException;

/**
 * A size-limited disk cache folder. The adapters only open it (no entry is ever written or read),
 * so this holds just the folder and its limits.
 */
public final class DiskLruCache {

	private final File directory;
	private final int appVersion;
	private final int valueCount;
	private final long maxSize;

	private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
		this.directory = directory;
		this.appVersion = appVersion;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	/**
	 * Opens the cache in directory, creating the folder if needed.
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		return new DiskLruCache(directory, appVersion, valueCount, maxSize);
	}
}
