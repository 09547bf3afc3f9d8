package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.util.thumbnail.CompratorByLastModified;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pictures on the phone: the .JPG files of the download folder, newest first. One shared list
 * is handed to every caller, so the picture grid and the picture viewer see the same positions.
 */
public class MediaLibrary {

	static final String TAG = "Aipro-MediaLibrary";

	void Logd(String str) {
		Application.Logd(TAG, str);
	}

	ArrayList<AiproMedia> mPictureItems = new ArrayList<AiproMedia>();

	static class MediaLibraryProduce {
		static MediaLibrary instance = new MediaLibrary();
	}

	public static MediaLibrary getInstance() {
		return MediaLibraryProduce.instance;
	}

	private MediaLibrary() {
	}

	/**
	 * Re-reads the download folder into the shared list and returns that same list object.
	 */
	public ArrayList<AiproMedia> getPictureItems() {
		mPictureItems.clear();
		File[] files = new File(GlobalConstant.getFileDownPath()).listFiles();
		if (files != null) {
			Arrays.sort(files, new CompratorByLastModified());
			for (File file : files) {
				String name = file.getName();
				if (file.isFile() && (name.endsWith(GlobalConstant.MEDIA_JPG_SYMBOL) || name.endsWith(GlobalConstant.MEDIA_JPG_SYMBOL_EX))) {
					mPictureItems.add(new AiproMedia(file.getAbsolutePath()));
				}
			}
		}
		Logd("getPictureItems : " + mPictureItems.size());
		return mPictureItems;
	}

	/**
	 * Deletes the files at these positions of the shared list and drops them from it. The positions
	 * are copied first: callers pass the grid's live selection and clear it afterwards.
	 */
	public void deleteMediaList(List<Integer> positions) {
		List<Integer> sorted = new ArrayList<Integer>(positions);
		// Highest position first, so removing an item does not shift the ones still to go.
		Collections.sort(sorted, Collections.reverseOrder());
		for (int position : sorted) {
			AiproMedia media = mPictureItems.get(position);
			if (new File(media.getLocation()).delete()) {
				mPictureItems.remove(position);
			} else {
				Logd("deleteMediaList failed : " + media.getLocation());
			}
		}
	}
}
