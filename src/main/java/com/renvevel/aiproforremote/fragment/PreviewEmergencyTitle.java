package com.renvevel.aiproforremote.fragment;

import android.support.v4.app.Fragment;

/**
 * The fragment form of the camera's event video list (now DvrEmergenVideoAct). The adapters only
 * declare a field of this type.
 */
public class PreviewEmergencyTitle extends Fragment {
}
