/*
 * Stand-in for the LibVLC renderer library (org.videolan.libvlc, the native VLC engine for
 * Android). This stand-in draws nothing: see MediaPlayer.
 */
package org.videolan.libvlc;

import android.content.Context;

/** The engine instance that media and players are made from. */
public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
