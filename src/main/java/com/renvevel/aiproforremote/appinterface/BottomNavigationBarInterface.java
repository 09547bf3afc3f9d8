package com.renvevel.aiproforremote.appinterface;

/** The bottom tab bar reports the id of the tapped button. */
public interface BottomNavigationBarInterface {
    void onClickNavigationBtn(int viewId);
}
