/*
 * Stand-in for LibVLC's video output (org.videolan.libvlc, the native VLC engine for Android).
 * The stand-in keeps the view it is given and draws nothing on it.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    void setVideoView(SurfaceView videoSurfaceView);

    void attachViews();

    void detachViews();
}
