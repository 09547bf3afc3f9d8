package com.renvevel.aiproforremote.appinterface;

/** Progress of a firmware push to the camera, relayed by MainAct. */
public interface ICallbackUpdateComplete {
    void callback();

    void SetProgress(int progress);

    void SetMaxValue(int maxValue);
}
