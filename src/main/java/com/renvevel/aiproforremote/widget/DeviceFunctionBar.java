/*
 * Inflates a two-button bar and forwards each click to a DeviceFunctionBarInterface that the owner
 * sets. Both constructors run the same fixed order: inflate, create the shared click listener,
 * look up the buttons, then attach the listener. findWidget needs the inflated views, and
 * setOnClickListener needs both the buttons and the listener.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.DeviceFunctionBarInterface;

/**
 * The function bar over the live view: full screen, and the camera switch (reported as
 * onClickSetting).
 */
public class DeviceFunctionBar extends FrameLayout {

	public static final String TAG = "Aipro-DeviceFunctionBar";
	private Button mBtnFullScreen, mBtnSetting;

	/**
	 * One listener instance serves both buttons and tells them apart by view id.
	 */
	DeviceFunctionBarListener mDeviceFunctionBarListener;

	DeviceFunctionBarInterface deviceFunctionBarInterface;

	public DeviceFunctionBar(Context context) {
		super(context);
		setViews();
		initMember();
		findWidget();
		setOnClickListener();
	}

	public DeviceFunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setViews();
		initMember();
		findWidget();
		setOnClickListener();
	}

	private void setViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.device_function_bar, this, false);
		addView(v);
	}

	void initMember() {
		mDeviceFunctionBarListener = new DeviceFunctionBarListener();
	}

	void findWidget() {
		mBtnFullScreen = (Button) findViewById(R.id.devicefunctionbar_btn_fullscreen);
		mBtnSetting = (Button) findViewById(R.id.devicefunctionbar_btn_setting);
	}

	void setOnClickListener() {
		mBtnFullScreen.setOnClickListener(mDeviceFunctionBarListener);
		mBtnSetting.setOnClickListener(mDeviceFunctionBarListener);
	}

	/**
	 * Can be set or replaced at any time after construction; it is read on each click.
	 */
	public void setDeviceFunctionBarInterface(DeviceFunctionBarInterface deviceFunctionBarInterface) {
		this.deviceFunctionBarInterface = deviceFunctionBarInterface;
	}

	class DeviceFunctionBarListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Until an interface is set, clicks are silently ignored.
			if (deviceFunctionBarInterface == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.devicefunctionbar_btn_fullscreen:
				deviceFunctionBarInterface.onClickFullScreen();
				break;
			case R.id.devicefunctionbar_btn_setting:
				deviceFunctionBarInterface.onClickSetting();
				break;
			// Ids other than the two buttons do nothing.
			default:
				break;
			}
		}
	}
}
