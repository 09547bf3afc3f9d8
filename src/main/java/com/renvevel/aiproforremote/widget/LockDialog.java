/*
 * Shows a dialog with no title bar that holds one tip text. setDisplay puts in the text, makes the
 * window centred and partly see-through, then shows it.
 */
package com.renvevel.aiproforremote.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;

public class LockDialog extends Dialog {
	private TextView tv_tip;
	private Button b1;

	private Window window = null;

	public LockDialog(Context context) {
		super(context);
		// The window feature has to be requested before setContentView, or the title bar cannot be
		// removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(true);
		this.setContentView(R.layout.dialog_lock);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
	}
	/**
	 * The flag decides whether back presses and outside taps may dismiss the dialog.
	 */
	public LockDialog(Context context,boolean IsCanCel) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(IsCanCel)
		{
			this.setCancelable(true);
		}else
		{
			this.setCancelable(false);
		}
		this.setContentView(R.layout.dialog_lock);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
	}

	public void setDisplay(String text) {
		tv_tip.setText(text);
		setProperty();
		show();
	}

	public void setProperty() {
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		// Zero offsets together with CENTER gravity place the window exactly in the middle of the
		// screen; alpha 0.6 fades the whole window.
		wl.x = 0;
		wl.y = 0;

		// 这句设置窗口里控件的透明度
		wl.alpha = 0.6f;

		// 窗口居中显示
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}
}
