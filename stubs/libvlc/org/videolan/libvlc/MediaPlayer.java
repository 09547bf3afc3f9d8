/*
 * Stand-in for LibVLC's media player (org.videolan.libvlc, the native VLC engine for Android).
 * It renders nothing. It opens the media in the background (Media.parse), then reports Playing
 * and a video output, runs a clock for the time (TimeChanged every 250 ms), reports EndReached at
 * the length, and obeys play, pause, seek (setTime) and stop. A live (rtsp) media has no length:
 * it plays until stopped. Events arrive on the main thread, as LibVLC delivers them.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

/**
 * Position comes from a main-thread clock: mTime plus the uptime elapsed since mStartedAt, which
 * the 250 ms tick, pause, seek and stop advance, freeze or reset. LibVLC instead reports the
 * position of media it actually decodes.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;

        public final int type;
        private final long arg;

        Event(int type, long arg) {
            this.type = type;
            this.arg = arg;
        }

        public long getTimeChanged() {
            return arg;
        }

        public long getLengthChanged() {
            return arg;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final int TICK_MS = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Media mMedia;
    private EventListener mListener;
    private boolean mOpening, mOpened, mPlaying, mEnded, mReleased;
    private long mLength;
    /** The time when the clock last stopped, or when it last started. */
    private long mTime;
    private long mStartedAt;

    private final IVLCVout mVout = new IVLCVout() {
        private SurfaceView mView;

        public void setVideoView(SurfaceView videoSurfaceView) {
            mView = videoSurfaceView;
        }

        // Does nothing in this stub, so the view given to setVideoView never shows video. In
        // LibVLC, attachViews binds that surface as the player's video output.
        public void attachViews() {
        }

        public void detachViews() {
        }
    };

    private final Runnable mTick = new Runnable() {
        public void run() {
            if (!mPlaying) return;
            long t = getTime();
            if (mLength > 0 && t >= mLength) {
                mTime = mLength;
                mPlaying = false;
                mEnded = true;
                emit(Event.TimeChanged, mLength);
                emit(Event.EndReached, 0);
                return;
            }
            emit(Event.TimeChanged, t);
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        mMedia = media;
        mOpened = false;
        mEnded = false;
        mTime = 0;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void play() {
        if (mReleased || mMedia == null || mPlaying || mOpening) return;
        if (!mOpened) {
            open();
            return;
        }
        if (mEnded) {
            mEnded = false;
            mTime = 0;
        }
        startClock();
        post(Event.Playing, 0);
    }

    private void open() {
        mOpening = true;
        final Media media = mMedia;
        new Thread(new Runnable() {
            public void run() {
                final boolean ok = media.parse();
                mHandler.post(new Runnable() {
                    public void run() {
                        mOpening = false;
                        if (mReleased || media != mMedia) return;
                        if (!ok) {
                            emit(Event.EncounteredError, 0);
                            return;
                        }
                        mOpened = true;
                        mLength = media.getDuration();
                        if (mLength > 0) emit(Event.LengthChanged, mLength);
                        startClock();
                        emit(Event.Playing, 0);
                        emit(Event.Vout, 1);
                    }
                });
            }
        }, "libvlc-open").start();
    }

    private void startClock() {
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void pause() {
        if (!mPlaying) return;
        mTime = getTime();
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
        mPlaying = false;
        mOpened = false;
        mEnded = false;
        mTime = 0;
        post(Event.Stopped, 0);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isSeekable() {
        return mOpened && mLength > 0;
    }

    /** Current time in ms. */
    private long getTime() {
        return mPlaying ? mTime + SystemClock.uptimeMillis() - mStartedAt : mTime;
    }

    /** Length in ms; 0 while unknown or for a live stream. */
    public long getLength() {
        return mLength;
    }

    /** Seek to time ms. */
    public void setTime(long time) {
        if (!isSeekable()) return;
        mTime = Math.max(0, Math.min(time, mLength));
        mStartedAt = SystemClock.uptimeMillis();
        mEnded = false;
        post(Event.TimeChanged, mTime);
    }

    public void release() {
        mReleased = true;
        mPlaying = false;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void post(final int type, final long arg) {
        mHandler.post(new Runnable() {
            public void run() {
                emit(type, arg);
            }
        });
    }

    private void emit(int type, long arg) {
        if (mListener != null && !mReleased) {
            mListener.onEvent(new Event(type, arg));
        }
    }
}
