/*
 * Shows whether the phone is linked to the camera, and opens the system Wi-Fi settings on request.
 * findWidget binds the views, and initWidget wires the top bar and the button. onResume then sets
 * the state text, so tv_linkState must be bound before the screen first resumes. No link state is
 * stored: each resume asks again.
 */
package com.renvevel.aiproforremote.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

/**
 * The link to the camera: whether the phone is on the camera's Wi-Fi, and a button to the phone's
 * Wi-Fi settings. The state is read again each time the screen comes back.
 */
public class LinkAct extends BaseActivity implements TopFunctionBarInterface {

	TopFunctionBar topFunctionBar;
	TextView tv_linkState;
	Button bt_wifiSetting;

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_link;
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_link_topfunctionbar);
		tv_linkState = (TextView) findViewById(R.id.tv_linkState);
		bt_wifiSetting = (Button) findViewById(R.id.bt_wifiSetting);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		topFunctionBar.SetTitle(Application.getAppString(R.string.link_title));
		bt_wifiSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves for the system Wi-Fi settings. Coming back runs onResume, so joining the
				// camera's network there shows up at once.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isConnectedDVR alone chooses between the two tips, so each resume is independent of the
		// one before.
		if (UtilAssist.isConnectedDVR(this)) {
			tv_linkState.setText(R.string.tip_device_linked);
		} else {
			tv_linkState.setText(R.string.tip_device_not_link);
		}
	}

	@Override
	public void onClickBack() {
		finish();
	}

	/**
	 * The text, more and function buttons of the top bar do nothing here; only back acts, by
	 * closing the screen.
	 */
	@Override
	public void onClickTextBtn() {
	}

	@Override
	public void onClickMore(boolean bState) {
	}

	@Override
	public void onClickFunctionBtn() {
	}
}
