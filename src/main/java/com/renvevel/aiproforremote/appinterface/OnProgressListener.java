package com.renvevel.aiproforremote.appinterface;

/** Upload progress in percent. */
public interface OnProgressListener {
    void onProgress(int progress);
}
