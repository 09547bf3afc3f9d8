package com.renvevel.aiproforremote.function;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Shows and hides one of the player's bars. A shown bar hides itself again AUTOHIDE_TIME ms after
 * the last show.
 */
public class AutoHideTool {

	private static final int HIDE = 0;
	private static final int AUTOHIDE_TIME = 5000;

	private View mView;
	private Handler mHandler;

	@SuppressLint("HandlerLeak")
	public AutoHideTool(View view) {
		mView = view;
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HIDE) {
					viewToHide();
				}
			}

		};
	}

	/** Hides a shown bar, shows a hidden one. */
	public void viewShowStateChange() {
		if (mView.getVisibility() == View.VISIBLE) {
			viewToHide();
		} else {
			viewToShow();
		}
	}

	public void viewToShow() {
		mView.setVisibility(View.VISIBLE);
		showDelay();
	}

	public void viewToHide() {
		mHandler.removeMessages(HIDE);
		mView.setVisibility(View.GONE);
	}

	/** Keeps the bar shown for another AUTOHIDE_TIME ms. */
	public void showDelay() {
		mHandler.removeMessages(HIDE);
		mHandler.sendEmptyMessageDelayed(HIDE, AUTOHIDE_TIME);
	}
}
