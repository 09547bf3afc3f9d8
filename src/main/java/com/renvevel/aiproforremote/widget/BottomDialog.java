/*
 * Title-less, cancelable dialog showing bottom_dialog, whose share text calls
 * Application.showToast. setDisplay applies window settings that pin the dialog to the bottom of
 * the screen without dimming what is behind it, then shows it.
 */
package com.renvevel.aiproforremote.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

public class BottomDialog extends Dialog {
	private Window window = null;
	private TextView tv_share;
	private Button b1;

	public BottomDialog(Context context) {
		super(context);

		// The window feature must be requested before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setCancelable(true);

		setContentView(R.layout.bottom_dialog);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Application.showToast("hello");
			}
		});
	}

	public void setDisplay(String text) {
		this.setProperty();
		this.show();
	}

	public void setProperty() {
		window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 不透明，背景不变暗，显示在底部
		wl.alpha = 1.0f;
		wl.dimAmount = 0.00f;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
	}
}
