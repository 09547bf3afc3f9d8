package com.renvevel.aiproforremote.factory;

import android.content.IntentFilter;

import com.renvevel.aiproforremote.app.MessageName;

/**
 * The broadcast actions of each group, for the screens that listen to them. A type adds its
 * actions to the given filter, so groups can be combined.
 */
public class IntentFilterFactory {

    public static IntentFilter getIntentFilter(int type) {
        return getIntentFilter(type, new IntentFilter());
    }

    public static IntentFilter getIntentFilter(int type, IntentFilter filter) {
        switch (type) {
            case 0: // the camera's file lists
                filter.addAction(MessageName.BROADCAST_SEARCH_COMPLETELY);
                filter.addAction(MessageName.BROADCAST_THUMBNAIL_COMPLETELY);
                filter.addAction(MessageName.BROADCAST_GET_RECORDFILE_SUCCESS);
                break;
            case 1: // a new local media file
                filter.addAction(MessageName.BROADCAST_LOCALMEDIA_ADDNEWMEDIA);
                break;
            case 4: // linking to the camera
                filter.addAction(MessageName.BROADCAST_START_LINK_DEVICE);
                filter.addAction(MessageName.BROADCAST_LINK_DEVICE_SUCCESS);
                filter.addAction(MessageName.BROADCAST_LINK_DEVICE_FAILUE);
                break;
            case 6: // changing the camera's Wi-Fi
                filter.addAction(MessageName.BROADCAST_CHANGEWIFIINFO_SUCCESS);
                filter.addAction(MessageName.BROADCAST_CHANGEWIFIINFO_FAILUE);
                filter.addAction(MessageName.BROADCAST_WIFIRESTART_OUTTIME);
                filter.addAction(MessageName.BROADCAST_WIFIRESTART_SUCCESS_LINK);
                break;
            case 7: // a camera file downloaded (kept or collected)
                filter.addAction(MessageName.BROADCAST_LOCALMEDIA_ADDNEWMEDIA);
                filter.addAction(MessageName.BROADCAST_LOCALMEDIA_ADDNEWMEDIA_COLLECT);
                break;
            default:
                break;
        }
        return filter;
    }
}
