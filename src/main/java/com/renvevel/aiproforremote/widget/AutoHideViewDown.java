/*
 * Runs the same show-and-auto-hide cycle as AutoHideView, but the view slides down by its own
 * height to hide and back up to show. showView acts only after hide has set mHidden, restarts the
 * 3000 ms HIDE message each time, and both animations last 1000 ms.
 */
package com.renvevel.aiproforremote.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;

public class AutoHideViewDown {

	private static final int HIDE = 0;

	private View mView;
	private Handler mHandler;
	private boolean mHidden = false;

	@SuppressLint("HandlerLeak")
	public AutoHideViewDown(View view) {
		mView = view;
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (msg.what == HIDE) {
					hide();
				}
			}

		};
	}

	public void showView() {
		if (mHidden) {
			mHidden = false;
			mHandler.removeMessages(HIDE);
			TranslateAnimation tAnim = new TranslateAnimation(0, 0,
					 mView.getHeight(), 0);
			tAnim.setDuration(1000);
			tAnim.setFillAfter(true);
			mView.startAnimation(tAnim);
			mHandler.sendEmptyMessageDelayed(HIDE, 3000);
		}
	}

	public void hide() {
		mHidden = true;
		// getHeight() is read when the animation is built; before layout it is 0 and the view does
		// not move.
		TranslateAnimation tAnim = new TranslateAnimation(0, 0, 0,
				mView.getHeight());
		tAnim.setDuration(1000);
		tAnim.setFillAfter(true);
		mView.startAnimation(tAnim);
	}
}
