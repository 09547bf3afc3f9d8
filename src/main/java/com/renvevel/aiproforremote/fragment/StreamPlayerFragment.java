/*
 * Shows a live RTSP preview from a camera device reached over Wi-Fi, plus buttons that send
 * snapshot, record and lock commands to it. The device counts as connected when the Wi-Fi gateway
 * equals Application.DVR_IP; on resume the fragment then fetches the record status, starts the
 * stream after a short delay and re-reads Application.mRecordStatus at fixed delays to set the
 * record and lock icons. Command results come back as broadcasts to ReceiverForStreamFragment,
 * which re-enables the buttons and starts a 120-second lock countdown that the static mHandler
 * ticks once per second. The countdown state (iProgress, isLocking) is static and shared with
 * VideoVLCPlayer.isLocking, so the full-screen player and this screen can take over each other's
 * countdown. Player state reaches mCameraStatusHandler as arg1 codes, and Wi-Fi changes reach
 * WifiStateChangeHandler.
 */
package com.renvevel.aiproforremote.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.VideoVLCPlayer;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.app.MessageName;
import com.renvevel.aiproforremote.appinterface.DeviceFunctionBarInterface;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.GetRecordStatus;
import com.renvevel.aiproforremote.function.SharedPreferencesDeal;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.DeviceWifiManager;
import com.renvevel.aiproforremote.widget.DeviceFunctionBar;
import com.renvevel.aiproforremote.widget.VideoViewer;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URL;

import org.apache.http.Header;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.CameraSnapShot;
import tw.com.pelnovan.IPCamViewer.CameraVideoLock;

/**
 * 实时预览
 *
 */
public class StreamPlayerFragment extends MainFragment implements DeviceFunctionBarInterface {

    public static final String TAG = "VLC/VideoPlayerActivity";

    /**
     * Bundle key that newInstance writes and onCreate reads back into mMediaUrl.
     */
    private static final String KEY_MEDIA_URL = "mediaUrl";

    /**
     * The only message code used on mHandler; removeMessages with it cancels a pending countdown
     * tick.
     */
    private static final int MSG_PROGRESS_UPDATE = 0x110;

    /**
     * Request code passed with the storage permission request in initOther.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    ImageButton ib_takePhoto;
    ImageButton ib_Record;
    RelativeLayout rl_auspi,rl_xiongfeng;
    /**
     * Static so the static mHandler can reach the lock button; it is reassigned each time
     * onCreateView inflates a new layout.
     */
    static ImageButton ib_xf_camera;
    static ImageButton ib_xf_lock;
    static ImageButton ib_xf_video;
    /**
     * Seconds left in the lock countdown, shown as "<n>s" in tv_progress. It is reset to 120 on
     * each lock success and on resume when no lock is active.
     */
    public static int iProgress = 120;
    /**
     * Set by the VIDEO_LOCK_SUCCESS broadcast; cleared when the countdown drops below 1 or when
     * VIDEO_RECORD_SUCCESS arrives.
     */
    public static boolean isLocking=false;
    public static String  mRecordStatus="";

    /**
     * Starts as the argument URL, but play overwrites it with the RTSP address built from
     * Application.DVR_IP, which onClickFullScreen then hands to the full-screen player.
     */
    public static String mMediaUrl = null;
    /**
     * Set only by play's delayed runnable; it guards stop, so a second stop call (onPause then
     * onStop) does not release the player twice.
     */
    private boolean mPlaying;
    private ImageButton mResetVideoButton;
    private VideoViewer mSurface;
    WifiStateChangeHandler mWiFiHandler;
    MyHandler myHandler;
    ProgressBar mProgressDialog;
    TextView tv_connectTip,tv_connectTip0;//无连接提示
    static  TextView tv_progress;
    boolean allowTakePhoto = true;
    /**
     * Tracks which camera side is shown, and is flipped only after a successful switch response,
     * so a failed request leaves the next request aimed at the same side.
     */
    private boolean isFontCamera = false;
    /**
     * Mirrors the last reading of Application.mRecordStatus; the record click uses it to pick the
     * icons to show before the device answers.
     */
    boolean isRecord=false;
    /**
     * Registered in showFragment and unregistered in hideFragment and onDestroy.
     */
    ReceiverForStreamFragment receiver = new ReceiverForStreamFragment();

    /**
     * Keeps the lock countdown chain going: each message re-posts itself 1000 ms later until
     * iProgress drops below 1, then the lock button returns and tv_progress is hidden.
     */
    private static Handler mHandler =
            new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // In this branch iProgress is shown but not decremented here: the player
                    // screen holds the lock and its handler counts down. The ticks continue every
                    // 1000 ms until iProgress drops below 1.
                    if(VideoVLCPlayer.isLocking){
                        tv_progress.setText(iProgress+"s");
                        if(iProgress<1)
                        {
                            // Also drops a tick that may still be queued, for example when
                            // onResume sent an extra message while a chain was already running.
                            mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                            isLocking=false;
                            VideoVLCPlayer.isLocking=false;
                            tv_progress.setVisibility(View.GONE);
                            ib_xf_lock.setVisibility(View.VISIBLE);
                        }else
                        {
                            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE,
                                    1000);
                        }

                    }else{
                        // Here this fragment owns the countdown, so it shows the value first and
                        // then decrements. Starting from 120, the first tick shows "120s" and
                        // leaves 119; the tick that shows "1s" leaves 0, which ends the chain, so
                        // 120 values are shown.
                        tv_progress.setText(iProgress+"s");

                        iProgress--;
                        if(iProgress<1)
                        {
                            mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                            isLocking=false;
                            VideoVLCPlayer.isLocking=false;
                            tv_progress.setVisibility(View.GONE);
                            ib_xf_lock.setVisibility(View.VISIBLE);
                        }else
                        {
                            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE,
                                    1000);
                        }
                    }
                }
            };


    /**
     * Passes the page title to MainFragment.
     */
    public StreamPlayerFragment()
    {
        super("摄像机");
    }

    /**
     * Carries the URL in the arguments bundle rather than a constructor parameter, so the value
     * survives when the framework re-creates the fragment through the empty constructor.
     */
    public static StreamPlayerFragment newInstance(String mediaUrl) {
        StreamPlayerFragment fragment = new StreamPlayerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MEDIA_URL, mediaUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the record status only while on the device's network; the result lands in
        // Application.mRecordStatus and is read by the delayed checks in onResume.
        if (isConnectedDVR(getActivity())) {

            new GetRecordStatus().execute();
        }
        mWiFiHandler = new WifiStateChangeHandler();
        // DeviceWifiManager posts what 999 to this handler at once and when Wi-Fi changes, and the
        // handler refreshes the tip and reset button.
        DeviceWifiManager.getInstance().setHandler(mWiFiHandler);
        Log.d("devA","--------StramPlayer----onCreate------");
        // Needs the arguments set by newInstance; the value read here is replaced once play runs.
        mMediaUrl = getArguments().getString(KEY_MEDIA_URL);
        // The receiver is registered in showFragment (on resume) and unregistered in hideFragment
        // (on pause); registering it here as well would deliver every broadcast twice.

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.preview_player, container, false);
        tv_connectTip = (TextView) view.findViewById(R.id.tv_connectTip);
        // Function bar taps come back through the onClick* methods below; only full screen and
        // settings do anything.
        DeviceFunctionBar deviceFunctionBar = (DeviceFunctionBar) view.findViewById(R.id.fragement_remote_devicefunctionbar);
        deviceFunctionBar.setDeviceFunctionBarInterface(this);
        mSurface = (VideoViewer) view.findViewById(R.id.player_surface);
        // The player reports its state to this handler as arg1 codes.
        mSurface.setHandler(mCameraStatusHandler);
        // Player aspect ratio is fixed at 16:9, and it is set again after each release and
        // restart.
        mSurface.setAr(16.0 / 9.0);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager=(WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);

        mResetVideoButton = (ImageButton) view.findViewById(R.id.bt_resetvideo);
        mResetVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartRemoteRTST();

            }
        });
        mResetVideoButton.setImageResource(R.drawable.replayremote);

        tv_progress=(TextView)view.findViewById(R.id.tv_progress);
        ib_takePhoto = (ImageButton) view.findViewById(R.id.ib_takePhoto);
        ib_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a TAKE_PHOTO_OVER or TAKE_PHOTO_FAILTURE
                // broadcast re-enables it.
                new CameraSnapShot(getActivity()).execute();
                ib_takePhoto.setEnabled(false);
            }
        });
        /**
         * 录制按钮
         */
        ib_Record = (ImageButton) view.findViewById(R.id.ib_xf_video);
        // Starts disabled; the delayed status checks in onResume enable it once the record state
        // has been read.
        ib_Record.setEnabled(false);
        ib_Record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for the whole round trip; the 2 s and 4 s checks below enable it again,
                // but only when the device is connected.
                ib_Record.setEnabled(false);
                /**
                 *    发送指令  视频录制
                 */
                URL url = CameraCommand.commandCameraRecordUrl();
                // A null URL sends nothing, yet the icons still flip and the status polling still
                // runs.
                if (url != null) {    //非空串
                    new CameraCommand.SendRequest(false, true).execute(new URL[]{url});
                }
                // Flips the icons at once, on the guess that the command toggles recording: if it
                // was recording, it now shows stopped and the lock is disabled. The polls below
                // then correct the icons from the real status.
                if (isRecord == true) {
                    ib_Record.setImageResource(R.drawable.ic_videocam_n);
                    ib_xf_lock.setEnabled(false);
                    ib_xf_lock.setImageResource(R.drawable.ic_lock_outline_u);
                } else {
                    ib_Record.setImageResource(R.drawable.ic_videocam_y);
                    ib_xf_lock.setEnabled(true);
                    ib_xf_lock.setImageResource(R.drawable.ic_lock_outline);
                }
                // Polling schedule after a click: status fetch at 1 s, icon update at 2 s, a
                // second fetch at 3 s, a second update at 4 s. Each update reads the value the
                // fetch 1 s earlier should have stored.
                if (UtilAssist.isConnectedDVR(getContext())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new GetRecordStatus().execute();
                        }
                    }, 1000);

                    //录制的延迟时间是  2s
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only the exact string "Recording" counts as recording; any other
                            // value, including an empty one, disables the lock button.
                            if (Application.mRecordStatus.equals("Recording")) {
                                isRecord = true;
                                ib_Record.setImageResource(R.drawable.ic_videocam_y);
                                ib_xf_lock.setEnabled(true);
                                ib_xf_lock.setImageResource(R.drawable.ic_lock_outline);
                            } else {
                                isRecord = false;
                                ib_Record.setImageResource(R.drawable.ic_videocam_n);
                                ib_xf_lock.setEnabled(false);
                                ib_xf_lock.setImageResource(R.drawable.ic_lock_outline_u);
                            }
                            ib_Record.setEnabled(true);
                        }
                    }, 2000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new GetRecordStatus().execute();
                        }
                    }, 3000);
                    //录制的延迟时间是  4s
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Application.mRecordStatus.equals("Recording")) {
                                isRecord = true;
                                ib_Record.setImageResource(R.drawable.ic_videocam_y);
                                ib_xf_lock.setEnabled(true);
                                ib_xf_lock.setImageResource(R.drawable.ic_lock_outline);
                            } else {
                                isRecord = false;
                                ib_Record.setImageResource(R.drawable.ic_videocam_n);
                                ib_xf_lock.setEnabled(false);
                                ib_xf_lock.setImageResource(R.drawable.ic_lock_outline_u);
                            }

                            ib_Record.setEnabled(true);
                        }
                    }, 4000);
                }
            }
        });

        // Two alternative button bars; initOther shows one and hides the other, based on the
        // stored device type.
        rl_auspi=(RelativeLayout)view.findViewById(R.id.rl_auspi);
        rl_xiongfeng=(RelativeLayout)view.findViewById(R.id.rl_xiongfeng);

        ib_xf_camera = (ImageButton) view.findViewById(R.id.ib_xf_camera);
        ib_xf_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CameraSnapShot(getActivity()).execute();
                // Disables snapshot, record and lock together until the photo broadcast re-enables
                // them.
                setXFBtnUnable();
            }
        });
        ib_xf_lock = (ImageButton) view.findViewById(R.id.ib_xf_lock);
        ib_xf_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A VIDEO_LOCK_SUCCESS broadcast starts the countdown; either lock result
                // re-enables the buttons.
                new CameraVideoLock(getActivity()).execute();
                setXFBtnUnable();
            }
        });

        myHandler = new MyHandler();
        // Must run after every widget above has been found, because it sets icons and visibility
        // on them straight away.
        initOther();

        return view;
    }


    @Override
    public void onResume() {
        // Syncs the icons at once from whatever status was last stored, before the fresh fetch
        // below finishes.
        if (Application.mRecordStatus.equals("Recording")) {
            isRecord = true;
            ib_Record.setImageResource(R.drawable.ic_videocam_y);
            ib_xf_lock.setEnabled(true);
            ib_xf_lock.setImageResource(R.drawable.ic_lock_outline);
        } else {
            isRecord = false;
            ib_Record.setImageResource(R.drawable.ic_videocam_n);
            ib_xf_lock.setEnabled(false);
            ib_xf_lock.setImageResource(R.drawable.ic_lock_outline_u);
        }
        //锁定状态
        if (isLocking) {
            ib_xf_lock.setVisibility(View.GONE);
            tv_progress.setVisibility(View.VISIBLE);
        }

        // When the full-screen player holds the lock, a tick is sent at once so the display
        // resumes. That branch of mHandler does not decrement, so the player's count is shown.
        if (VideoVLCPlayer.isLocking) {
            ib_xf_lock.setVisibility(View.GONE);
            tv_progress.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
        }
        //lock done
        if(!isLocking&&!VideoVLCPlayer.isLocking)
        {
            iProgress = 120;
            mHandler.removeMessages(MSG_PROGRESS_UPDATE);
            ib_xf_lock.setVisibility(View.VISIBLE);
            tv_progress.setVisibility(View.GONE);
        }

        // Connected: fetch the status and start the stream, then set the icons at 1 s, fetch again
        // at 2 s and set the icons again at 3 s. Record stays disabled until the first delayed
        // check.
        if (UtilAssist.isConnectedDVR(getContext())) {
            {
                new GetRecordStatus().execute();
                playLiveStream();
                // Re-attaches the status handler, since the full-screen path clears that handler's
                // queue and the surface may have been released.
                if(mSurface!=null && mCameraStatusHandler!=null){
                    mSurface.setHandler(mCameraStatusHandler);
                    mSurface.setAr(16.0 / 9.0);
                }
                ib_Record.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //录制的延迟时间是  1s
                        if (Application.mRecordStatus.equals("Recording")) {
                            isRecord = true;
                            ib_Record.setImageResource(R.drawable.ic_videocam_y);
                            ib_xf_lock.setEnabled(true);
                            ib_xf_lock.setImageResource(R.drawable.ic_lock_outline);
                        } else {
                            isRecord = false;
                            ib_Record.setImageResource(R.drawable.ic_videocam_n);
                            ib_xf_lock.setEnabled(false);
                            ib_xf_lock.setImageResource(R.drawable.ic_lock_outline_u);
                        }
                        ib_Record.setEnabled(true);
                    }
                }, 1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetRecordStatus().execute();
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //录制的延迟时间是  3s
                        if (Application.mRecordStatus.equals("Recording")) {
                            isRecord = true;
                            ib_Record.setImageResource(R.drawable.ic_videocam_y);
                            ib_xf_lock.setEnabled(true);
                            ib_xf_lock.setImageResource(R.drawable.ic_lock_outline);
                        } else {
                            isRecord = false;
                            ib_Record.setImageResource(R.drawable.ic_videocam_n);
                            ib_xf_lock.setEnabled(false);
                            ib_xf_lock.setImageResource(R.drawable.ic_lock_outline_u);
                        }
                        ib_Record.setEnabled(true);
                    }
                }, 3000);
            }
        }

        // The parent's onResume runs only after all of the above.
        super.onResume();
    }

    @Override
    public void onPause() {
        // Also called from onStop; the mPlaying guard makes the second call do nothing.
        stop();

        super.onPause();
    }

    @Override
    public void onStop() {
        stop();
        super.onStop();
    }

    private void stop() {
        if (mPlaying) {
            mPlaying = false;
            mSurface.releasePlayer();
            // Restores the 16:9 ratio so the next player starts from the same shape.
            mSurface.setAr(16.0 / 9.0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        try {
            // unregisterReceiver throws IllegalArgumentException if hideFragment already
            // unregistered the receiver; the catch absorbs that.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {  //在两个fragment 跳转的时候会被触发  （）
        Logd("----------onHiddenChanged---" + hidden);
        // 显示状态变化时 停止播放
        stop();
        super.onHiddenChanged(hidden);
    }

    /**
     * connectionDelay is in milliseconds. Nothing is scheduled if the fragment has no activity
     * when called, and the URL is rebuilt from Application.DVR_IP when the runnable fires,
     * ignoring the argument URL.
     */
    public void play(int connectionDelay) {
        final Activity activity = getActivity();
        if (activity != null) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("devB", "播放"+mMediaUrl);
                    mMediaUrl = "rtsp://" + Application.DVR_IP + "/" + "liveRTSP" + "/v1";
                    mSurface.createPlayer(mMediaUrl, true, 600);
                    mPlaying = true;
                }
            }, connectionDelay);
        }
    }

    /**
     * Uses a 200 ms delay when connected; otherwise shows the connect tip and does not start
     * playback.
     */
    private void playLiveStream() {
        if (isConnectedDVR(getActivity())) {
            play(200);
        } else {
            setConnectTip(Application.getAppString(R.string.tip_camera_connect));
        }
    }


    @Override
    public void hideFragment() {
        super.hideFragment();
        try {
            // Wrapped because the receiver may already be unregistered, in which case the
            // framework throws.
            getActivity().unregisterReceiver(receiver);   //注销广播
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Playback is stopped after the receiver is removed, so broadcasts no longer reach this
        // fragment while it is hidden.
        stop();
    }

    @Override
    public void showFragment() {
        super.showFragment();
        //广播
        IntentFilter filter = new IntentFilter();
        // Registers for six actions, the same ones ReceiverForStreamFragment handles: photo, lock
        // and record results.
        filter.addAction("TAKE_PHOTO_OVER");
        filter.addAction("TAKE_PHOTO_FAILTURE");
        filter.addAction("VIDEO_LOCK_SUCCESS");
        filter.addAction("VIDEO_LOCK_FAILTURE");
        filter.addAction("VIDEO_RECORD_SUCCESS");
        filter.addAction("VIDEO_RECORD_FAILTURE");
        getActivity().registerReceiver(receiver, filter);   //注册广播
        initReceiver();
    }


    /**
     * Always asks for the side that is not current: with isFontCamera false it requests "front";
     * on success the flag becomes true and the next call requests "rear".
     */
    public void changeCamera() {
        URL url;
        if (isFontCamera) {
            url = CameraCommand.commandChangeCamera("rear");
        } else {
            url = CameraCommand.commandChangeCamera("front");
        }
        Logd("------url.toString():" + url);
        // A null command URL skips the request entirely, so the flag and the stream stay as they
        // are.
        if (url != null) {
            AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Logd("--------onSuccess:" + s);
                    // The flag flips only on an HTTP success, and playback restarts after 600 ms
                    // so the new camera's stream is picked up.
                    isFontCamera = !isFontCamera;
                    Application.showToast("切换成功");
                    stop();
                    play(600);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                    Application.showToast("切换失败");
                }
            });
        }
    }

    /**
     * An empty string hides the tip text.
     */
    public void setConnectTip(String tip) {

        tv_connectTip.setText(tip);
    }

    /**
     * 处理视频播放状态
     */
    public Handler mCameraStatusHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.arg1) {
                case 1001://视频开始播放
                    setConnectTip("");
                    mResetVideoButton.setVisibility(View.GONE);
                    break;
                case 1002:
                    setConnectTip("");
                    mResetVideoButton.setVisibility(View.GONE);
                    break;
                case 1003:
                    if (isConnectedDVR(getActivity())) {
                        hideErrorTip();
                    } else {
                        setErrorTip();
                    }
                    break;
                case 1004:
                    if (isConnectedDVR(getActivity())) {
                        mResetVideoButton.setVisibility(View.VISIBLE);
                        hideErrorTip();
                    } else {
                        setErrorTip();
                    }
                    break;
                case 1005:
                    if (isConnectedDVR(getActivity())) {
                        mResetVideoButton.setVisibility(View.VISIBLE);
                        hideErrorTip();
                    } else {
                        setErrorTip();
                    }
                    break;

            }
            // Codes not listed fall through to the base handler with no change to the view.
            super.handleMessage(msg);
        }
    };

    //    自适应播出设置初始化，根据参数判断显示模块
    @Override
    public void initOther() {
        //判断拍照视频录制的提示
        if (Application.mRecordStatus.equals("Recording")) {
            isRecord = true;
            ib_Record.setImageResource(R.drawable.ic_videocam_y);
            ib_xf_lock.setEnabled(true);
            ib_xf_lock.setImageResource(R.drawable.ic_lock_outline);
        } else {
            isRecord = false;
            ib_Record.setImageResource(R.drawable.ic_videocam_n);
            ib_xf_lock.setEnabled(false);
            ib_xf_lock.setImageResource(R.drawable.ic_lock_outline_u);
        }
        SharedPreferencesDeal sharedPreferencesDeal = SharedPreferencesDeal.getInstance();
        //根据保存的设备类型显示对应的按钮栏
        boolean isRenvevelDVR = sharedPreferencesDeal.getKeyValue("isRenvevelDVR", false);
        if (isRenvevelDVR) {
            rl_auspi.setVisibility(View.VISIBLE);
            rl_xiongfeng.setVisibility(View.GONE);
        } else {
            rl_auspi.setVisibility(View.GONE);
            rl_xiongfeng.setVisibility(View.VISIBLE);
        }
        if (isConnectedDVR(getActivity())) {
            // Asks the device for its firmware property. The body is split on the marker
            // "Camera.Menu.FWversion=", so text A + marker + B becomes [A, B], and B, including
            // anything after it, is kept as Application.FwVer.
            String url_begin = new String("http://"+CameraCommand.getCameraIp()+"/cgi-bin/Config.cgi?action=get&property=Camera.Menu.");
            String _url = url_begin + "FWversion";
            AiproInternet.AsyncHttpGet(_url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // A null or empty body, or one without the marker (con.length < 2), leaves the
                    // stored flag and the bars unchanged.
                    if (s == null || s.isEmpty()) return;
                    String[] con = s.split("Camera.Menu.FWversion=");
                    if (con.length < 2) return;
                    Application.FwVer = new String(con[1]);
                    Logd("devD initMember vsrsion: " + Application.FwVer);
                    //判断RR530的
                    if (Application.FwVer.contains("RR530")) {
                        SharedPreferencesDeal.getInstance().setKeyValue("isRenvevelDVR", true);
                        rl_auspi.setVisibility(View.VISIBLE);
                        rl_xiongfeng.setVisibility(View.GONE);
                    } else {
                        SharedPreferencesDeal.getInstance().setKeyValue("isRenvevelDVR", false);
                        rl_auspi.setVisibility(View.GONE);
                        rl_xiongfeng.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
        }

        //Android 6.0 权限申请
        try {
            // Checks read and write storage together; if either is missing, both are requested on
            // the activity with MY_PERMISSION_REQUEST_CODE.
            boolean isAllGranted = checkPermissionAllGranted(new String[]{
                    // 权限一
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    // 权限二
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});

            if (!isAllGranted) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void initMember() {

    }

    @Override
    public int getLayoutViewId() {
        // Same layout that onCreateView inflates.
        return R.layout.preview_player;
    }

    @Override
    public void findWidget() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void onClickChangeDevice() {

    }

    @Override
    public void onClickFullScreen() {

        // Opens the full-screen live player only when connected; otherwise it just logs.
        if (isConnectedDVR(getActivity())) {   //在线播放  视频直播
            Intent int_CallRtmpPlayer = new Intent(getActivity(), CloudLivePayerAct.class);
            int_CallRtmpPlayer.putExtra("intent-extra_playurl", mMediaUrl);
            int_CallRtmpPlayer.putExtra("intent-extra_playfilename", Application.getAppString(R.string.camera));
            int_CallRtmpPlayer.putExtra("intent-extra_islive", true);
            // Drops queued player status messages before leaving, so they do not change the tip or
            // reset button while the other screen is shown.
            mCameraStatusHandler.removeCallbacksAndMessages(null);
            getActivity().startActivityForResult(int_CallRtmpPlayer, 100);
        }else
            Log.d("devC","未连接DVR");

    }

    @Override
    public void onClickDelete() {

    }

    @Override
    public void onClickStop() {

    }

    @Override
    public void onClickSetting() {
        // The settings button is used to switch between front and rear cameras.
        changeCamera();
    }

    @Override
    public void onClickPreview() {

    }

    @Override
    public void onClickPhotograph() {

    }

    @Override
    public void onClickPauseOrPlay() {

    }

    public void initReceiver() {

        if (getActivity() != null) {
        }
    }

    //权限检查
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }


    /**
     * Connected means the Wi-Fi DHCP gateway formats exactly to Application.DVR_IP. Any exception, such as
     * a missing Wi-Fi service or null context, yields false.
     */
    public boolean isConnectedDVR(Context context) {
        try {
            WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
            String GatewayIp = Formatter.formatIpAddress(dhcpInfo.gateway);
            if (GatewayIp.equals(Application.DVR_IP)) {
                return true;
            } else {

                return false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 显示连接 提示
     */
    public void setErrorTip() {
        // Shows the camera-connect prompt in the tip text.
        setConnectTip(Application.getAppString(R.string.tip_camera_connect));
    }

    public void hideErrorTip() {
        tv_connectTip.setText("");
    }

    /**
     * 重新播放
     */
    public void restartRemoteRTST() {
        // The reset button's action: replay after 400 ms when connected, otherwise show the
        // connect tip.
        if (isConnectedDVR(getActivity())) {
            play(400);
        } else {

            setErrorTip();
        }

        // The handler and ratio are re-applied even when not connected, so a later play still
        // reports status here.
        if(mSurface!=null && mCameraStatusHandler!=null){
            mSurface.setHandler(mCameraStatusHandler);
            mSurface.setAr(16.0 / 9.0);
        }
    }

    /**
     * Locks out snapshot, record and lock while a command is pending.
     */
    public void setXFBtnUnable() {
        ib_xf_camera.setEnabled(false);
        ib_Record.setEnabled(false);
        ib_xf_lock.setEnabled(false);
    }

    /**
     * Enables all three, including the lock button, whatever the current record status.
     */
    public void setXFBtnEnable() {
        ib_xf_camera.setEnabled(true);
        ib_Record.setEnabled(true);
        ib_xf_lock.setEnabled(true);
    }

    /**
     * 用以显示xf栏状态的广播接受者
     */

    class ReceiverForStreamFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("TAKE_PHOTO_OVER")) {
                Logd("devD 预览 拍照成功");
                ib_takePhoto.setEnabled(true);
                setXFBtnEnable();
            } else if (intent.getAction().equals("TAKE_PHOTO_FAILTURE")) {
                Logd("devD 预览 拍照失败");
                ib_takePhoto.setEnabled(true);
                setXFBtnEnable();
            } else if (intent.getAction().equals("VIDEO_LOCK_SUCCESS")) {
                Logd("devD 预览 锁定成功");
                setXFBtnEnable();
                // Restarts the count at 120 and sends a tick at once, so "120s" shows without
                // waiting a second.
                isLocking = true;
                iProgress = 120;
                ib_xf_lock.setVisibility(View.GONE);
                tv_progress.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
            } else if (intent.getAction().equals("VIDEO_LOCK_FAILTURE")) {
                Logd("devD 预览 锁定失败");
                setXFBtnEnable();
            } else if (intent.getAction().equals("VIDEO_RECORD_SUCCESS")) {
                Logd("devD RECORD 锁定成功");
                // A record success ends any running lock countdown, on this screen and in the
                // player, and brings the lock button back; unlike the failure case, it does not
                // re-enable the buttons.
                mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                isLocking = false;
                VideoVLCPlayer.isLocking = false;
                tv_progress.setVisibility(View.GONE);
                ib_xf_lock.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("VIDEO_RECORD_FAILTURE")) {
                Logd("devD RECORD 锁定失败");
                setXFBtnEnable();
            }
        }
    }

    /**
     * Only MessageName.WIFI_CONNECTED is handled. On the device's network it shows the reset
     * button and clears the tip, without restarting playback; on another network it shows the tip
     * and hides the reset button.
     */
    class WifiStateChangeHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MessageName.WIFI_CONNECTED:
                    if (isConnectedDVR(getActivity())) {
                        mResetVideoButton.setVisibility(View.VISIBLE);
                        hideErrorTip();
                    } else {
                        setErrorTip();
                        mResetVideoButton.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Handles what 2 only: msg.obj must be a String, which becomes the tip text, and
     * mProgressDialog is hidden when it is set.
     */
    class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 2:

                    String message = (String) msg.obj;
                    setConnectTip(message);
                    if(mProgressDialog != null){
                        mProgressDialog.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
