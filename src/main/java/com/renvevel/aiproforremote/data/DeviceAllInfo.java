/*
 * Singleton that queues camera-to-phone copies on TransferFileManager. pathTransform copies into
 * the local cache folder under the same file name, while addThumb queues the camera path with an
 * empty local target.
 */
package com.renvevel.aiproforremote.data;

import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.TransferFileManager;
import com.renvevel.aiproforremote.manager.TransferFileObject;

import java.io.File;

/**
 * What the app fetches from the camera over the data channel: record lists and thumbnails.
 */
public class DeviceAllInfo {
	private static DeviceAllInfo instance;

	/**
	 * Created lazily; synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized DeviceAllInfo getInstance() {
		if (instance == null) {
			instance = new DeviceAllInfo();
		}
		return instance;
	}

	/**
	 * 取回摄像机根目录下的记录文件(event.txt、share.txt、photo.txt)到本地缓存目录，
	 * 完成后广播get_recordfile_success，key_string为本地路径
	 */
	public void pathTransform(String recordTxtName) {
		String cacheDirectory = FileSystemManager.getInstance().getFileCacheDirectory();
		// Creates the cache folder before queuing so the transfer has somewhere to write; a folder
		// that already exists is left as is.
		new File(cacheDirectory).mkdirs();
		// Source and target are plain concatenations: "event.txt" goes from ROOT_DIRECTORY +
		// "event.txt" to cacheDirectory + "event.txt".
		TransferFileManager.getInstance().addTransferObject(new TransferFileObject(
				AmbaJsonCommand.ROOT_DIRECTORY + recordTxtName, cacheDirectory + recordTxtName));
	}

	/**
	 * 取回摄像机文件的缩略图，放入ThumbnailCache(键为摄像机路径)并广播image.success
	 */
	public void addThumb(String cameraPath) {
		TransferFileManager.getInstance().addTransferObject(new TransferFileObject(cameraPath, ""));
	}
}
