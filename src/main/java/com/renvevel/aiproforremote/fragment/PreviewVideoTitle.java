package com.renvevel.aiproforremote.fragment;

import android.support.v4.app.Fragment;

/**
 * The fragment form of the camera's video list (now DvrMiniVideoAct). The adapters only declare a
 * field of this type.
 */
public class PreviewVideoTitle extends Fragment {
}
