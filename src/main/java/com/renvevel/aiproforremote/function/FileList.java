package com.renvevel.aiproforremote.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The camera's file names read from its record files, shared between screens. Each item is a map
 * with the key "fileName".
 */
public class FileList {

	private static FileList instance;

	private final List<Map<String, Object>> emergList = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> videoList = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
	/** The first photos of the record file, whose thumbnails are wanted first. */
	private final List<Map<String, Object>> imageThumbList = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> gpsList = new ArrayList<Map<String, Object>>();

	public static synchronized FileList getInstance() {
		if (instance == null) {
			instance = new FileList();
		}
		return instance;
	}

	public List<Map<String, Object>> getEmergList() {
		return emergList;
	}

	public void addEmergListItem(Map<String, Object> item) {
		emergList.add(item);
	}

	public void clearEmergList() {
		emergList.clear();
	}

	public List<Map<String, Object>> getVideoList() {
		return videoList;
	}

	public void addVideoListItem(Map<String, Object> item) {
		videoList.add(item);
	}

	public void clearVideoList() {
		videoList.clear();
	}

	public List<Map<String, Object>> getImageList() {
		return imageList;
	}

	public void addImageListItem(Map<String, Object> item) {
		imageList.add(item);
	}

	/**
	 * Clears the image list and its thumbnail list.
	 */
	public void clearImageList() {
		imageList.clear();
		imageThumbList.clear();
	}

	public void addImageThumb(Map<String, Object> item) {
		imageThumbList.add(item);
	}

	public void addGpsListItem(Map<String, Object> item) {
		gpsList.add(item);
	}
}
