package com.renvevel.aiproforremote.factory;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.fragment.FileFragment;
import com.renvevel.aiproforremote.fragment.LocalPictureFragment;
import com.renvevel.aiproforremote.fragment.LocalVedioFragment;
import com.renvevel.aiproforremote.fragment.LoginFragment;
import com.renvevel.aiproforremote.fragment.MineFragmentCloud;
import com.renvevel.aiproforremote.fragment.SettingFragment;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;

/**
 * Makes a new fragment for each id MainFragmentManager is asked to show.
 */
public class MainFragmentFactory {

    /** A new fragment for the id, or null for an unknown id. */
    public static MainFragment getFunctionItem(int id) {
        switch (id) {
            case 0: // the phone's files
                return new FileFragment();
            case 1: // the camera's live view
                return StreamPlayerFragment.newInstance("rtsp://" + Application.DVR_IP + "/liveRTSP/v1");
            case 2: // camera settings
                return new SettingFragment();
            case 3: // account and firmware
                return new MineFragmentCloud();
            case 4: // LocalResAct videos
                return new LocalVedioFragment();
            case 5: // LocalResAct pictures
                return new LocalPictureFragment();
            case 9: // LoginAct
                return new LoginFragment();
            default:
                return null;
        }
    }
}
