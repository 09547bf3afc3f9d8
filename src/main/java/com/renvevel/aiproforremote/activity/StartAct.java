package com.renvevel.aiproforremote.activity;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseStartAct;

/**
 * The launcher: a splash screen; BaseStartAct opens MainAct after 4 s. The address settings are
 * read here, before any screen talks to the camera or the cloud.
 */
public class StartAct extends BaseStartAct {

    @Override
    protected int getContentViewId() {
        return R.layout.act_start;
    }

    @Override
    public Object getClassInstance() {
        return this;
    }

    @Override
    public Class<?> getStartNextActivity() {
        return MainAct.class;
    }

    @Override
    protected void initMember() {
        Application.loadAddressSettings(this);
    }
}
