package com.renvevel.aiproforremote.appinterface;

/** Result of a background job: its data, or a failure. */
public interface OnDataFinishedListener {
    void onDataSuccessfully(Object data);

    void onDataFailed();
}
