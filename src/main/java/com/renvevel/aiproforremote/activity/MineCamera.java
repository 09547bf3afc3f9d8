/*
 * Menu of the camera's stored files. Three buttons each start a list screen: event videos, videos
 * or photos. This activity is the click listener of all three, registered in findWidget, and
 * onClick picks the screen by the id of the clicked view.
 */
package com.renvevel.aiproforremote.activity;

import android.content.Intent;
import android.view.View;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

/**
 * The camera's files: event videos, videos and photos, each opening its list screen.
 */
public class MineCamera extends BaseActivity implements TopFunctionBarInterface, View.OnClickListener {

	private TopFunctionBar topFunctionBar;

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_mine_camera;
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_minecamera_topfunctionbar);
		// All three buttons share this activity as listener. A new button also needs a case in
		// onClick, or its clicks do nothing.
		findViewById(R.id.bt_camera_event).setOnClickListener(this);
		findViewById(R.id.bt_camera_video).setOnClickListener(this);
		findViewById(R.id.bt_camera_photo).setOnClickListener(this);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		topFunctionBar.SetTitle(Application.getAppString(R.string.camera_files));
	}

	@Override
	public void onClick(View v) {
		// A view id with no case falls through the switch and starts nothing.
		switch (v.getId()) {
		case R.id.bt_camera_event:
			startActivity(new Intent(this, DvrEmergenVideoAct.class));
			break;
		case R.id.bt_camera_video:
			startActivity(new Intent(this, DvrMiniVideoAct.class));
			break;
		case R.id.bt_camera_photo:
			startActivity(new Intent(this, DvrPictureAct.class));
			break;
		}
	}

	@Override
	public void onClickBack() {
		finish();
	}

	/**
	 * Only back acts on this top bar, by closing the screen; the other three callbacks are left
	 * empty.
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
