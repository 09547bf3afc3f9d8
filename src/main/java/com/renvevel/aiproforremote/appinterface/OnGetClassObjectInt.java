package com.renvevel.aiproforremote.appinterface;

/** The concrete object, used for its class name in logs and the activity registry. */
public interface OnGetClassObjectInt {
    Object getClassInstance();
}
