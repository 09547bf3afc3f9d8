package com.renvevel.aiproforremote.appinterface;

/** Buttons of the player's top bar (BaseVideoPlayerBar). */
public interface BaseVideoPlayerBarInt {
    void clickBarExit();

    void clickBarPauseOrPlay();
}
