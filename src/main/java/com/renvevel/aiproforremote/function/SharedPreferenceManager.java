package com.renvevel.aiproforremote.function;

import com.renvevel.aiproforremote.manager.UserInfoRecord;

/**
 * The account's password after a change. The login record (UserInfoRecord) holds the account's
 * name and password, so the new password goes there.
 */
public class SharedPreferenceManager {

    private static SharedPreferenceManager instance;

    public static synchronized SharedPreferenceManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceManager();
        }
        return instance;
    }

    public void setUserPassword(String password) {
        UserInfoRecord record = UserInfoRecord.getInstance();
        record.setLoginUserNameAndPassword(record.getLoginUserName(), password, false);
    }
}
