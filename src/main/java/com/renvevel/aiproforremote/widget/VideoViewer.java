/*
 * Wraps a LibVLC player bound to this surface. createPlayer releases any earlier player, builds a
 * new LibVLC and MediaPlayer, attaches the surface and starts playback; releasePlayer tears them
 * down in reverse order. One listener turns player events into Handler messages and keeps the
 * media length in a static field, so the last length stays readable after the player is released.
 * onMeasure holds the view to the aspect ratio given by setAr.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.renvevel.aiproforremote.app.Application;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The video view: plays a stream or file through LibVLC and reports to the handler in msg.arg1:
 * 1001 playing, 1002 new video layout (the length is known by then, getTotalTime), 1003 stopped,
 * 1004 error, 1005 end reached, 1006 time, with msg.obj the current time in ms as an Integer.
 */
public class VideoViewer extends SurfaceView {

	public static final String TAG = "Aipro-VideoViewer";

	private static final int MSG_VIDEOVIEWER_PLAYING = 1001;
	private static final int MSG_VIDEOVIEWER_NEWLAYOUT = 1002;
	private static final int MSG_VIDEOVIEWER_STOPPED = 1003;
	private static final int MSG_VIDEOVIEWER_ERROR = 1004;
	private static final int MSG_VIDEOVIEWER_END = 1005;
	private static final int MSG_VIDEOVIEWER_TIME = 1006;

	/** Length in ms of the media playing last. */
	private static long sTotalTime = 0;

	private LibVLC mLibVLC;
	private MediaPlayer mMediaPlayer;
	private Handler mHandler;
	/**
	 * Used until setAr is called.
	 */
	private double mAr = 16.0 / 9.0;

	public VideoViewer(Context context) {
		super(context);
	}

	public VideoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Aspect ratio (width / height) the view is laid out with. */
	public void setAr(double ar) {
		mAr = ar;
		// Forces onMeasure to run again with the new ratio.
		requestLayout();
	}

	public static long getTotalTime() {
		return sTotalTime;
	}

	/**
	 * Plays path: a network URL (rtsp, http) when isNetwork, else a local file. cachingMs is the
	 * buffer LibVLC keeps before it plays.
	 */
	public void createPlayer(String path, boolean isNetwork, int cachingMs) {
		releasePlayer();
		Application.Logd(TAG, "createPlayer " + path);
		// Cleared so the previous media's length is not reported before the new events arrive.
		sTotalTime = 0;
		mLibVLC = new LibVLC(getContext());
		mMediaPlayer = new MediaPlayer(mLibVLC);
		mMediaPlayer.setEventListener(mPlayerListener);
		mMediaPlayer.getVLCVout().setVideoView(this);
		// The surface has to be given to the video output before it is attached.
		mMediaPlayer.getVLCVout().attachViews();
		Media media;
		if (isNetwork) {
			media = new Media(mLibVLC, Uri.parse(path));
			// cachingMs becomes a LibVLC option, e.g. 300 gives ":network-caching=300"; local
			// files use the file-caching option instead.
			media.addOption(":network-caching=" + cachingMs);
		} else {
			media = new Media(mLibVLC, path);
			media.addOption(":file-caching=" + cachingMs);
		}
		mMediaPlayer.setMedia(media);
		media.release();
		mMediaPlayer.play();
	}

	public void releasePlayer() {
		if (mMediaPlayer == null) {
			return;
		}
		// The listener is removed first, so stopping does not send a Stopped message to the
		// handler during release.
		mMediaPlayer.setEventListener(null);
		mMediaPlayer.stop();
		mMediaPlayer.getVLCVout().detachViews();
		mMediaPlayer.release();
		mMediaPlayer = null;
		// LibVLC is released only after the player built on it.
		mLibVLC.release();
		mLibVLC = null;
	}

	public void play() {
		// Does nothing while no player exists, as pause and seekTo also do.
		if (mMediaPlayer != null) {
			mMediaPlayer.play();
		}
	}

	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public boolean isSeekable() {
		return mMediaPlayer != null && mMediaPlayer.isSeekable();
	}

	/** Seek to ms. */
	public void seekTo(int ms) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setTime(ms);
		}
	}

	/**
	 * Messages are told apart by arg1; obj is null except for the time report.
	 */
	private void report(int code, Object obj) {
		if (mHandler == null) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.arg1 = code;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private final MediaPlayer.EventListener mPlayerListener = new MediaPlayer.EventListener() {
		@Override
		public void onEvent(MediaPlayer.Event event) {
			switch (event.type) {
			case MediaPlayer.Event.LengthChanged:
				sTotalTime = event.getLengthChanged();
				break;
			case MediaPlayer.Event.Playing:
				report(MSG_VIDEOVIEWER_PLAYING, null);
				break;
			// The length is read from the player here as well, so getTotalTime is set by the time
			// the new-layout message reaches the handler.
			case MediaPlayer.Event.Vout:
				if (mMediaPlayer != null) {
					sTotalTime = mMediaPlayer.getLength();
				}
				report(MSG_VIDEOVIEWER_NEWLAYOUT, null);
				break;
			case MediaPlayer.Event.Stopped:
				report(MSG_VIDEOVIEWER_STOPPED, null);
				break;
			case MediaPlayer.Event.EncounteredError:
				report(MSG_VIDEOVIEWER_ERROR, null);
				break;
			case MediaPlayer.Event.EndReached:
				report(MSG_VIDEOVIEWER_END, null);
				break;
			case MediaPlayer.Event.TimeChanged:
				// The long time is cut to int, which holds up to about 24 days of milliseconds.
				report(MSG_VIDEOVIEWER_TIME, Integer.valueOf((int) event.getTimeChanged()));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// Example with mAr 16/9: width 1080 gives h 607, which fits a 1920 height, so the height
		// becomes 607. With height 400, 607 is too tall, so the width becomes 400 * 16 / 9 = 711.
		if (mAr > 0 && width > 0) {
			int h = (int) (width / mAr);
			// A height of 0 means no height was given, so the ratio alone sets it.
			if (height == 0 || h <= height) {
				height = h;
			} else {
				width = (int) (height * mAr);
			}
		}
		setMeasuredDimension(width, height);
	}
}
