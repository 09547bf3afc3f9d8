/*
 * Gives every screen one onCreate order: set the layout from getContentViewId, then run the empty
 * hooks initMember, initImmerse, findWidget, initWidget and initOther, then register with
 * Application under the canonical class name of getClassInstance(). onDestroy removes that entry.
 */
package com.renvevel.aiproforremote.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvevel.aiproforremote.appinterface.OnGetClassObjectInt;

public abstract class BaseActivity extends FragmentActivity implements
        OnGetClassObjectInt {

    public void Logd(String info) {
        // The log tag is the canonical name of the object getClassInstance returns, so subclasses
        // name themselves without passing a tag.
        Application.Logd(getClassInstance().getClass().getCanonicalName(),
                info);
    }

    public void Log(String tag, String info) {
        Application.Logd(tag, info);
    }

    protected abstract int getContentViewId();

    protected void initMember() {
    }

    public void initImmerse() {
    }

    protected void findWidget() {
    }

    protected void initWidget() {
    }

    /**
     * 在等待界面跳到其他界面的时候需要有其他操作
     */
    protected void initOther() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logd("--BaseActivity onCreate----");
        setContentView(getContentViewId());
        initMember();  // 变量定义

        initImmerse();

        findWidget();
        initWidget(); //初始化控件
        initOther();
        // Registering last means a screen whose setup throws is never added.
        Application.getInstance().addActivity(this, getClassInstance().getClass().getCanonicalName());
    }

    @Override
    protected void onDestroy() {
        Application.getInstance().deleteActivity(
                getClassInstance().getClass().getCanonicalName());
        super.onDestroy();
    }

}
