package com.renvevel.aiproforremote.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.GlobalConstant;

/**
 * One media file on the phone, known by its full path. Videos carry the video symbol as their
 * expand picture.
 */
public class AiproMedia {

	/** Longest side of the grid thumbnail, in pixels. */
	static final int THUMB_SIZE = 200;

	String mLocation;
	String mTitle;
	Bitmap mPicture;

	public AiproMedia(String location) {
		mLocation = location;
		mTitle = location.substring(location.lastIndexOf("/") + 1);
	}

	public String getLocation() {
		return mLocation;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * The grid thumbnail, decoded once from the file. Null when the file cannot be decoded.
	 */
	public Bitmap getPicture() {
		if (mPicture == null) {
			mPicture = getPicture(THUMB_SIZE);
		}
		return mPicture;
	}

	/**
	 * Decodes the file scaled down by a power of two so that neither side is much above maxSize.
	 */
	public Bitmap getPicture(int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mLocation, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(mLocation, options);
	}

	public int getDefaultPictureResID() {
		return R.drawable.pic_broken;
	}

	public boolean isHaveExpandPicture() {
		return mLocation.toUpperCase().endsWith(GlobalConstant.MEDIA_MP4_SYMBOL);
	}

	public int getExpandPictureResID() {
		return R.drawable.icon_video;
	}
}
