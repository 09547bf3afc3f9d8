package com.renvevel.aiproforremote.appinterface;

/** The host of MainFragmentManager shows the title of the fragment put in. */
public interface MainFragmentManagerInterface {
    void setTitle(String title);
}
