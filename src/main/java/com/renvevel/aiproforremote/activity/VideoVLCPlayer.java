/*
 * Plays a single video path, or one entry from a list of paths, in a VideoViewer surface and adds
 * on-screen controls for seeking, moving between tracks and, for live streams, camera snapshot,
 * record and lock commands. findWidget binds views and listeners, and initOther reads the intent,
 * sets up the live or playback layout and registers a receiver for command results. Each onResume
 * calls initVideoPlayer, which after a short delay creates the player. The VideoViewer then
 * reports total time, progress and end of playback through mCameraStatusHandler1. A static handler
 * runs a once-a-second lock countdown whose state is shared with StreamPlayerFragment's static
 * fields.
 */
package com.renvevel.aiproforremote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.BaseVideoPlayerBarInt;
import com.renvevel.aiproforremote.appinterface.OnGetClassObjectInt;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.AutoHideTool;
import com.renvevel.aiproforremote.function.GetRecordStatus;
import com.renvevel.aiproforremote.function.SharedPreferencesDeal;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.util.TimeUtil;
import com.renvevel.aiproforremote.widget.BaseVideoPlayerBar;
import com.renvevel.aiproforremote.widget.LockDialog;
import com.renvevel.aiproforremote.widget.VideoViewer;

import java.net.URL;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.CameraSnapShot;
import tw.com.pelnovan.IPCamViewer.CameraVideoLock;

/**
 * Subclasses may override getUrl to supply the path; otherwise the intent extra is used.
 */
public abstract class VideoVLCPlayer extends BaseActivity implements BaseVideoPlayerBarInt, OnGetClassObjectInt{
	
	public static final String TAG = "Aipro-VLCPlayer";
	public LibVLC mLibVLC;
	private boolean mPlaying;
	protected String mPath;
	/**
	 * Created by VideoViewer.createPlayer in play and freed by releasePlayer in stop; mPlaying
	 * records which of the two ran last.
	 */
	private VideoViewer mSurface;
	private FrameLayout mSurfaceFrame;
	ImageView iv_takePhoto, iv_warringPhoto, iv_alpha, iv_volumn,iv_plaOrPause;
	/**
	 * Static so the static mHandler can reach these views; the most recent findWidget call decides
	 * which views they are.
	 */
	static ImageView iv_plaOrPause2, iv_pre, iv_next;
	static ProgressBar pb;
	TextView tv_time_current, tv_time_total;
	public RelativeLayout rl_live,rl_vlc_xiongfeng,rl_control, rl_seekbar, rl_seekbar_volumn, rl_alpha, rl_seekbar_time;
	SeekBar sb_time, sb_volumn, sb_alpha;
	CheckBox cb_bright;
	boolean isLive;
	LockDialog lDialog;

	public RelativeLayout rlayout_root;
	static ImageButton ib_xf_vlc_camera, ib_xf_vlc_video, ib_xf_vlc_lock;
	static TextView tv_vlc_progress;
	int currentVolume, maxVolume;
	AudioManager mAudioManager;
	/**
	 * Set only when this screen's own lock command succeeds; StreamPlayerFragment.isLocking tracks
	 * the fragment's lock, and the two together decide who decrements the shared countdown.
	 */
	public static boolean isLocking = false;// 判断是否正在被锁定
	public static String mRecordStatus = "";
	/**
	 * Drives the lock countdown from StreamPlayerFragment.iProgress. On the counting path, a value
	 * of 120 shows "120s" and becomes 119, and so on until "1s" is shown and the value drops to 0.
	 * That clears both lock flags and swaps the countdown text back to the lock button, about 120
	 * seconds in all.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When only the fragment holds the lock, its handler counts and this one only displays
			// and re-posts; when both hold it, this one counts.
			if (StreamPlayerFragment.isLocking == true && isLocking == false) {
				tv_vlc_progress.setText(StreamPlayerFragment.iProgress + "s");
				if (StreamPlayerFragment.iProgress < 1) {
					mHandler.removeMessages(MSG_PROGRESS_UPDATE);
					StreamPlayerFragment.isLocking = false;
					isLocking = false;
					ib_xf_vlc_lock.setVisibility(View.VISIBLE);
					tv_vlc_progress.setVisibility(View.GONE);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000);
				}

			} else {
				tv_vlc_progress.setText(StreamPlayerFragment.iProgress + "s");
				StreamPlayerFragment.iProgress--;
				if (StreamPlayerFragment.iProgress < 1) {
					mHandler.removeMessages(MSG_PROGRESS_UPDATE);
					StreamPlayerFragment.isLocking = false;
					isLocking = false;
					ib_xf_vlc_lock.setVisibility(View.VISIBLE);
					tv_vlc_progress.setVisibility(View.GONE);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000);
				}
			}
		}
	};
	/**
	 * Message id used for every countdown tick; removeMessages with it cancels a pending tick.
	 */
	private static final int MSG_PROGRESS_UPDATE = 0x111;
	AutoHideTool mAutoHideTool_Top, mAutoHideTool_Control, mAutoHideTool_SeekBar, mAutoHideTool_SeekBar_Volumn;
	/**
	 * Full playlist from the intent, or null when none was passed; curPos indexes into it.
	 */
	ArrayList<String> paths;
	int curPos;
	/**
	 * Set by finishStatus when playback ends, so the play button rebuilds the player instead of
	 * resuming it.
	 */
	private boolean isFinish = false;
	public BaseVideoPlayerBar mBaseVideoPlayerBar;
	boolean isRecord = false;
	public void Logd(String tag, String str) {
		Application.Loge(tag, str);
	}

	@Override
	public void Logd(String str) {
		Application.Loge(TAG, str);
	}

	/**
	 * The furthest playback position shown so far, not the lock countdown. Progress reports that
	 * fall below it show the spinner, and any seek-bar change resets it to 0.
	 */
	int iProgress = 0;

	@Override
	protected void onResume() {
		// The player is rebuilt on every resume because onPause releases it.
		initVideoPlayer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stop();
	}

	/**
	 * Releases only when a player was created; the flag is cleared first so repeated calls do
	 * nothing.
	 */
	private void stop() {
		if (mPlaying) {
			mPlaying = false;
			mSurface.releasePlayer();
		}
	}

	@Override
	protected void onDestroy() {
		Logd("--------VideoVLCPlayer  onDestroy------");
		stop();
		if (mLibVLC != null) {
			if (mPlaying) {
				mPlaying = false;
				mLibVLC = null;
			}
		}
		// Drops pending VideoViewer messages so none reach the views after destruction.
		mCameraStatusHandler1.removeCallbacksAndMessages(null);

		// Pairs with registerReceiver in initOther.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mBaseVideoPlayerBar.setTime();
		// On finger lift the top bar toggles; the control bar toggles only for recorded playback,
		// because live mode keeps rl_control hidden. Both slider panels are closed either way.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mAutoHideTool_Top.viewShowStateChange();
			if (!isLive){
				mAutoHideTool_Control.viewShowStateChange();
			}
			rl_seekbar.setVisibility(View.GONE);
			rl_seekbar_volumn.setVisibility(View.GONE);

		}
			
		
		return super.onTouchEvent(event);
	}

	public void setTitle(String path) {
		try {
			String title = path.substring(path.lastIndexOf("/") + 1, path.length());
			mBaseVideoPlayerBar.setTitle(title);
			if (title.equals("av"))
				mBaseVideoPlayerBar.setTitle("直播");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning null makes initOther fall back to the "intent_extra_url" extra.
	 */
	public String getUrl() {
		return null;
	}

	@Override
	protected void initOther() {
		// Sets record and lock icons from the last known status; the lock button is usable only
		// while recording.
		if (Application.mRecordStatus.equals("Recording")) {
			isRecord = true;
			ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_y);
			ib_xf_vlc_lock.setEnabled(true);
			ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline);
		} else {
			isRecord = false;
			ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_n);
			ib_xf_vlc_lock.setEnabled(false);
			ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline_u);
		}
		// 直播时，根据是否正在锁定视频设置锁定图标和进度条
		// While this screen's own lock counts, its ticks are already running.
		if (StreamPlayerFragment.isLocking == true && isLocking == false) {
			mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
			tv_vlc_progress.setVisibility(View.VISIBLE);
			ib_xf_vlc_lock.setVisibility(View.GONE);
		} 
		if(isLocking == true){
			tv_vlc_progress.setVisibility(View.VISIBLE);
			ib_xf_vlc_lock.setVisibility(View.GONE);
		}
		// With no lock held anywhere, the countdown is reset to its full 120 and any pending tick
		// is cancelled.
		if (isLocking == false && StreamPlayerFragment.isLocking == false) {
			StreamPlayerFragment.iProgress = 120;
			mHandler.removeMessages(MSG_PROGRESS_UPDATE);
			tv_vlc_progress.setVisibility(View.GONE);
			ib_xf_vlc_lock.setVisibility(View.VISIBLE);
		}
		// GetRecordStatus refreshes Application.mRecordStatus in the background; the check one
		// second later reads the refreshed value.
		new GetRecordStatus().execute();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Application.mRecordStatus.equals("Recording")) {
					isRecord = true;
					ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_y);
					ib_xf_vlc_lock.setEnabled(true);
					ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline);
				} else {
					isRecord = false;
					ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_n);
					ib_xf_vlc_lock.setEnabled(false);
					ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline_u);
				}
				ib_xf_vlc_video.setEnabled(true);
			}
		}, 1000);
		// These actions must match those tested in ReceiverForStreamFragment.onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("TAKE_PHOTO_OVER");
		filter.addAction("TAKE_PHOTO_FAILTURE");
		filter.addAction("VIDEO_LOCK_SUCCESS");
		filter.addAction("VIDEO_LOCK_FAILTURE");
		filter.addAction("VIDEO_RECORD_SUCCESS");
		filter.addAction("VIDEO_RECORD_FAILTURE");
		registerReceiver(receiver, filter);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		isLive = getIntent().getBooleanExtra("intent-extra_islive", false);
		Logd("---volume------max:"+ maxVolume+" ,current:"+currentVolume);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		lDialog = new LockDialog(this);
		mPath = getUrl();
		if (mPath == null) {
			mPath = getIntent().getStringExtra("intent_extra_url");
		}
		Logd("LHP mPath:" + mPath);
		// Recorded playback shows the play/pause control; live mode shows one of two command bars,
		// picked by the "isRenvevelDVR" preference, and hides the playback controls and time bar.
		if (!isLive) {
			rl_live.setVisibility(View.GONE);
			rl_vlc_xiongfeng.setVisibility(View.GONE);
			iv_plaOrPause.setVisibility(View.GONE);
			iv_plaOrPause2.setVisibility(View.VISIBLE);
		} else {
			// Renvevel DVR匹配
			if(SharedPreferencesDeal.getInstance().getKeyValue("isRenvevelDVR", false)){
				rl_live.setVisibility(View.VISIBLE);	
				rl_vlc_xiongfeng.setVisibility(View.GONE);
			}else{
				rl_live.setVisibility(View.GONE);
				rl_vlc_xiongfeng.setVisibility(View.VISIBLE);
			}			
			rl_control.setVisibility(View.GONE);
			rl_seekbar_time.setVisibility(View.GONE);
		}
		try {
			// curPos ends at the last entry that contains mPath, e.g. ["a/1.mp4","a/2.mp4"] with
			// mPath "a/2.mp4" gives 1. With no match it keeps its prior value, 0 on a new
			// instance.
			paths = getIntent().getStringArrayListExtra("intent-extra_playurl_all");
			if (paths != null) {
				int i = 0;
				for (String str : paths) {
					Logd(str);
					if (str.contains(mPath))
						curPos = i;
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mPath.contains("live")) {
			sb_time.setVisibility(View.GONE);
		}
		if (mPath.contains("rtsp")) {
			sb_time.setEnabled(false);
		}
		// The AutoHideTool objects are made only when a player bar was set, so the touch and click
		// handlers that use them depend on setVideoPlayerBar being called first.
		if (mBaseVideoPlayerBar == null) {
			Logd("mBaseVideoPlayerBar is null");
		} else {
			mAutoHideTool_Top = new AutoHideTool(mBaseVideoPlayerBar);// 隐藏顶部标题
			mAutoHideTool_Control = new AutoHideTool(rl_control);// 底部按钮（暂停按钮等））
			mAutoHideTool_SeekBar = new AutoHideTool(rl_seekbar);// 亮度条
			mAutoHideTool_SeekBar_Volumn = new AutoHideTool(rl_seekbar_volumn);// 音量条
			rl_control.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					Logd("---------visibility--change-------" + visibility);
					if(visibility == 8){
						rl_seekbar.setVisibility(View.GONE);
						rl_seekbar_volumn.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Shows both bars, toggles the volume panel and hides the brightness panel, so at most one
	 * slider panel is open.
	 */
	public void showVolumnRL(View view) {
		mAutoHideTool_Top.viewToShow();
		mAutoHideTool_Control.viewToShow();
		mAutoHideTool_SeekBar_Volumn.viewShowStateChange();
		mAutoHideTool_SeekBar.viewToHide();
	}

	public void setVideoPlayerBar(BaseVideoPlayerBar mBaseVideoPlayerBar) {
		this.mBaseVideoPlayerBar = mBaseVideoPlayerBar;
	}

	// 拍照、锁定、录像结果广播接收者
	class ReceiverForStreamFragment extends BroadcastReceiver {

		/**
		 * Photo results re-enable the buttons. A lock success starts this screen's own 120-second
		 * countdown. A record success clears every lock state and stops the countdown, and
		 * failures only re-enable the buttons.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("TAKE_PHOTO_OVER")) {
				Logd("LHP VLC 拍照成功");
				iv_takePhoto.setEnabled(true);
				setXFBtnEnable();
			} else if (intent.getAction().equals("TAKE_PHOTO_FAILTURE")) {
				Logd("LHP VLC 拍照失败");
				iv_takePhoto.setEnabled(true);
				setXFBtnEnable();
			} else if (intent.getAction().equals("VIDEO_LOCK_SUCCESS")) {
				Logd("LHP VLC 锁定成功");
				setXFBtnEnable();
				isLocking = true;
				StreamPlayerFragment.iProgress = 120;
				ib_xf_vlc_lock.setVisibility(View.GONE);
				tv_vlc_progress.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
			} else if (intent.getAction().equals("VIDEO_LOCK_FAILTURE")) {
				Logd("LHP VLC 锁定失败");
				setXFBtnEnable();
			} else if (intent.getAction().equals("VIDEO_RECORD_SUCCESS")) {
				Logd("LHP RECORD VLC 锁定成功");
				mHandler.removeMessages(MSG_PROGRESS_UPDATE);
				StreamPlayerFragment.isLocking = false;
				isLocking = false;
				tv_vlc_progress.setVisibility(View.GONE);
				ib_xf_vlc_lock.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals("VIDEO_RECORD_FAILTURE")) {
				Logd("LHP RECORD VLC 锁定失败");
				setXFBtnEnable();
			}
		}

	}

	@Override
	protected void findWidget() {
		// Read here as well as in initOther, since this method uses isLive for the aspect ratio
		// below.
		isLive = getIntent().getBooleanExtra("intent-extra_islive", false);
		cb_bright = (CheckBox) findViewById(R.id.cb_bright);
		rlayout_root = (RelativeLayout) findViewById(R.id.act_video_player_rlayout_root);
		rl_live = (RelativeLayout) findViewById(R.id.rl_live);
		rl_vlc_xiongfeng = (RelativeLayout) findViewById(R.id.rl_vlc_xiongfeng);
		ib_xf_vlc_camera = (ImageButton) findViewById(R.id.ib_xf_vlc_camera);
		ib_xf_vlc_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照
				new CameraSnapShot(VideoVLCPlayer.this).execute();
				setXFBtnUnable();
			}
		});
		ib_xf_vlc_video = (ImageButton) findViewById(R.id.ib_xf_vlc_video);
		ib_xf_vlc_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until a delayed status check re-enables it. The icon flip below inverts
				// isRecord as a guess before the device answers, and isRecord itself changes only
				// in those checks.
				ib_xf_vlc_video.setEnabled(false);
				URL url = CameraCommand.commandCameraRecordUrl();
				if (null != url) {
					new CameraCommand.SendRequest(false,true).execute(url);
				}
				if(isRecord){
					ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_n);
					ib_xf_vlc_lock.setEnabled(false);
					ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline_u);
				}else{
					ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_y);
					ib_xf_vlc_lock.setEnabled(true);
					ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline);
					
				}
				// Polls the device status at 1 s and 3 s and applies it at 2 s and 4 s, so each
				// applied read follows a fetch by one second.
				if(UtilAssist.isConnectedDVR(VideoVLCPlayer.this)){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new GetRecordStatus().execute();
						}
					}, 1000);
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(Application.mRecordStatus.equals("Recording")){
								isRecord = true;
								ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_y);
								ib_xf_vlc_lock.setEnabled(true);
								ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline);
							}else{
								isRecord = false;
								ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_n);
								ib_xf_vlc_lock.setEnabled(false);
								ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline_u);
							}
							ib_xf_vlc_video.setEnabled(true);
						}
					}, 2000);
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new GetRecordStatus().execute();
						}
					}, 3000);
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(Application.mRecordStatus.equals("Recording")){
								isRecord = true;
								ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_y);
								ib_xf_vlc_lock.setEnabled(true);
								ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline);
							}else{
								isRecord = false;
								ib_xf_vlc_video.setImageResource(R.drawable.ic_videocam_n);
								ib_xf_vlc_lock.setEnabled(false);
								ib_xf_vlc_lock.setImageResource(R.drawable.ic_lock_outline_u);
							}
							ib_xf_vlc_video.setEnabled(true);
						}
					}, 4000);
				}
			}
		});
		tv_vlc_progress = (TextView) findViewById(R.id.tv_vlc_progress);
		ib_xf_vlc_lock = (ImageButton) findViewById(R.id.ib_xf_vlc_lock);
		ib_xf_vlc_lock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 锁定视频
				new CameraVideoLock(VideoVLCPlayer.this).execute();
				setXFBtnUnable();
			}
		});
		pb = (ProgressBar) findViewById(R.id.PB_loading);
		tv_time_current = (TextView) findViewById(R.id.tv_time_current);
		tv_time_total = (TextView) findViewById(R.id.tv_time_total);
		rl_seekbar_time = (RelativeLayout) findViewById(R.id.rl_seekbar_time);
		rl_control = (RelativeLayout) findViewById(R.id.rl_control);
		rl_seekbar = (RelativeLayout) findViewById(R.id.rl_seekbar);
		rl_alpha = (RelativeLayout) findViewById(R.id.rl_alpha);
		rl_seekbar_volumn = (RelativeLayout) findViewById(R.id.rl_seekbar_volumn);
		iv_plaOrPause = (ImageView) findViewById(R.id.iv_plaOrPause);
		iv_plaOrPause2 = (ImageView) findViewById(R.id.iv_plaOrPause2);
		iv_volumn = (ImageView) findViewById(R.id.iv_volumn);
		iv_pre = (ImageView) findViewById(R.id.iv_pre);
		Log("yzy","------------findWidget----iv_pre");

		tv_time_current.setText("00:00");
		tv_time_total.setText("00:00");
		// Moves to the previous playlist entry; the old player is released before the new path is
		// played, and nothing happens at index 0.
		iv_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curPos > 0) {
					iProgress = 0;
					sb_time.setProgress(0);
					tv_time_current.setText("00:00");
				}
				mAutoHideTool_Top.viewToShow();
				mAutoHideTool_Control.viewToShow();
				if (curPos > 0) {
					curPos--;
					mPath = paths.get(curPos);
					Logd("curPos:" + curPos);
					stop();
					setTitle(mPath);
					initVideoPlayer();
				}
			}
		});
		iv_next = (ImageView) findViewById(R.id.iv_next);
		Log("yzy","------------findWidget----iv_next");

		// Same as the previous-track handler but forward, stopping at the last index.
		iv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curPos < paths.size() - 1) {
					iProgress = 0;
					sb_time.setProgress(0);
					tv_time_current.setText("00:00");
				}
				Log("yzy","------------iv_next-----");
				mAutoHideTool_Top.viewToShow();
				mAutoHideTool_Control.viewToShow();
				if (curPos < paths.size() - 1) {
					curPos++;
					mPath = paths.get(curPos);
					Logd("curPos:" + curPos);
					stop();
					setTitle(mPath);
					initVideoPlayer();
				}
			}
		});
		// After the end of playback, play recreates the player through initVideoPlayer instead of
		// resuming the finished one.
		iv_plaOrPause2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSurface.isPlaying()) {
					mSurface.pause();
					iv_plaOrPause2.setBackgroundResource(R.drawable.selector_devicefunctionbar_imagebtn_play);
				} else {
					if (!isFinish) {
						mSurface.play();
					} else {
						initVideoPlayer();
					}
					iv_plaOrPause2.setBackgroundResource(R.drawable.selector_devicefunctionbar_imagebtn_stop);
				}

			}
		});
		iv_takePhoto = (ImageView) findViewById(R.id.iv_takePhoto);
		iv_takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends two snapshot commands, one through AmbaDeviceCommand and one through
				// CameraSnapShot.
				AmbaDeviceCommand.TakePhotoByUser();
				new CameraSnapShot(VideoVLCPlayer.this).execute();
				mAutoHideTool_Top.viewToShow();
				if (!isLive)
					mAutoHideTool_Control.viewToShow();

			}
		});

		sb_alpha = (SeekBar) findViewById(R.id.sb_alpha);
		sb_volumn = (SeekBar) findViewById(R.id.sb_volumn);
		sb_time = (SeekBar) findViewById(R.id.sb_time);
		sb_time.setOnSeekBarChangeListener(onTimeSeekBarChangeListener);

		iv_alpha = (ImageView) findViewById(R.id.iv_alpha);

		mSurface = (VideoViewer) findViewById(R.id.player_surface2);
		// VideoViewer posts its status messages to mCameraStatusHandler1, keyed by msg.arg1.
		mSurface.setHandler(mCameraStatusHandler1);
		mSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame2);
		if (isLive) {
			mSurface.setAr(16.0 / 9.0);
		} else {
			mSurface.setAr(16.0 / 9.0);
		}
	}

	/**
	 * Runs on the end-of-playback message: resets the time display and seek bar, and in live mode
	 * disables the play button.
	 */
	public void finishStatus() {
		iv_plaOrPause2.setBackgroundResource(R.drawable.selector_devicefunctionbar_imagebtn_play);
		sb_time.setEnabled(false);
		isFinish = true;
		sb_time.setProgress(0);
		tv_time_current.setText("00:00");
		if (isLive)
			iv_plaOrPause2.setEnabled(false);
	};

	/**
	 * Shows the spinner until the first layout message from VideoViewer hides it. Any exception is
	 * caught and dropped.
	 */
	public void initVideoPlayer() {

		try {
			sb_time.setEnabled(true);
			iv_plaOrPause2.setBackgroundResource(R.drawable.selector_devicefunctionbar_imagebtn_stop);
			pb.setVisibility(View.VISIBLE);
			isFinish = false;
			playLiveStream();
		} catch (Exception e) {

		}

	}

	@Override
	public void clickBarExit() {
		finish();
	}

	@Override
	public void clickBarPauseOrPlay() {
		mAutoHideTool_Top.showDelay();
		mAutoHideTool_Control.showDelay();
	}

	ReceiverForStreamFragment receiver = new ReceiverForStreamFragment();

	@Override
	public int getContentViewId() {
		return R.layout.act_vlc_player;
	}

	
	/**
	 * The 200 ms delay passed to play is applied before the player is created.
	 */
	private void playLiveStream() {
		play(200);
		mSurface.setKeepScreenOn(true);
	}

	/**
	 * mPath is read when the delayed task runs, not when play is called. mPlaying turns true only
	 * then, so a stop() in the delay window finds nothing to release.
	 */
	public void play(int connectionDelay) {

		if (this != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d("tan","播放" + mPath);
					// 网络流用更大的缓存
					if(mPath.contains("rtsp:") || mPath.contains("http:")){
						mSurface.createPlayer(mPath,true,1200);
					}else{
						mSurface.createPlayer(mPath,false,600);
					}
					mPlaying = true;
				}
			}, connectionDelay);
		}
	}

	/**
	 * Dispatches on msg.arg1, not msg.what; msg.obj must be an Integer for 1006.
	 */
	public Handler mCameraStatusHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 1002: // MSG_VIDEOVIEWER_NEWLAYOUT
				pb.setVisibility(View.GONE);
				Log.d("tan","VideoVLCPlayer MSG_VIDEOVIEWER_NEWLAYOUT");
				totalTime = VideoViewer.getTotalTime();
				sb_time.setMax((int) totalTime);
				tv_time_total.setText(TimeUtil.getMediaTime((int) totalTime));
				break;

			case 1006: // 播放进度，msg.obj 为当前时间
				// A report behind the furthest shown time shows the spinner: with iProgress 5000,
				// a report of 4000 shows the spinner and leaves the bar alone, while 6000 hides it
				// and moves the bar.
				if(iProgress>(int) msg.obj){
					pb.setVisibility(View.VISIBLE);
				}else{
					pb.setVisibility(View.GONE);
				}
				
				if ((int) msg.obj > iProgress) {
					sb_time.setProgress((int) msg.obj);
					tv_time_current.setText(TimeUtil.getMediaTime((int) msg.obj));
					// Assigned after setProgress, since the seek-bar listener zeroes iProgress on
					// every progress change.
					iProgress = (int) msg.obj;
				}
				Logd("LHP (int) msg.obj = " + iProgress);

				break;
			case 1005: // 播放结束
				finishStatus();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Set from VideoViewer on message 1002; stays 0 until then, which blocks seeking.
	 */
	private long totalTime;
	private SeekBar.OnSeekBarChangeListener onTimeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Zeroed on any change, so the next forward progress report always updates the bar,
			// even after a backward seek.
			iProgress = 0;
			try {
				if (mSurface.isSeekable() && totalTime != 0) {
					// Clamps to the known duration, e.g. progress 9000 with totalTime 8000 seeks
					// to 8000.
					if (progress > totalTime)
						progress = (int) totalTime;
	
					if (fromUser) {
						mSurface.seekTo(progress);
						tv_time_current.setText(TimeUtil.getMediaTime(progress));
					}
				}
			} catch (Exception e) {
				Log.d("vlc-time", e.toString());
			}
			
		}

		

	};

	/**
	 * Disabled while a snapshot or lock command runs; the receiver re-enables them when the result
	 * arrives.
	 */
	public void setXFBtnUnable() {
		ib_xf_vlc_camera.setEnabled(false);
		ib_xf_vlc_video.setEnabled(false);
		ib_xf_vlc_lock.setEnabled(false);
	}

	public void setXFBtnEnable() {
		ib_xf_vlc_camera.setEnabled(true);
		ib_xf_vlc_video.setEnabled(true);
		ib_xf_vlc_lock.setEnabled(true);
	}
}
