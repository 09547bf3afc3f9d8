package com.renvevel.aiproforremote.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments MainFragmentManager shows. onCreateView inflates getLayoutViewId() into
 * mView, then runs initMember, findWidget, initWidget and initOther, like BaseActivity.onCreate.
 * The fragment is shown while resumed: onResume calls showFragment, onPause hideFragment.
 */
public abstract class MainFragment extends Fragment {

    protected View mView;
    private String mFragmentTitle;

    public MainFragment() {
    }

    public MainFragment(String title) {
        mFragmentTitle = title;
    }

    public String getmFragmentTitle() {
        return mFragmentTitle;
    }

    public void Logd(String msg) {
        Application.Logd(getClass().getCanonicalName(), msg);
    }

    /** Back handling for the host; false leaves it to the host. */
    public boolean onBack() {
        return false;
    }

    public abstract int getLayoutViewId();

    public void initMember() {
    }

    public void findWidget() {
    }

    public void initWidget() {
    }

    public void initOther() {
    }

    public void showFragment() {
        Logd("showFragment");
    }

    public void hideFragment() {
        Logd("hideFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutViewId(), container, false);
        initMember();
        findWidget();
        initWidget();
        initOther();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showFragment();
    }

    @Override
    public void onPause() {
        hideFragment();
        super.onPause();
    }
}
