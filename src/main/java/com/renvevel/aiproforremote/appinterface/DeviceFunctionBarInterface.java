package com.renvevel.aiproforremote.appinterface;

/**
 * Clicks of the device function bar (DeviceFunctionBar).
 */
public interface DeviceFunctionBarInterface {

	void onClickChangeDevice();

	void onClickFullScreen();

	void onClickDelete();

	void onClickStop();

	void onClickSetting();

	void onClickPreview();

	void onClickPhotograph();

	void onClickPauseOrPlay();
}
