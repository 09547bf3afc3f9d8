/*
 * Concrete player bar that inflates cloudlive_player_bar and keeps initMemeber as a logging hook.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.renvevel.aiproforremote.ait.R;

public class CloudLivePlayerBar extends BaseVideoPlayerBar {

	public ImageView videoplayerbar_iv_share;

	public CloudLivePlayerBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CloudLivePlayerBar(Context context) {
		super(context);
		Log.d("yzy", "----cloud init--");
	}

	@Override
	public int getViewId() {
		return R.layout.cloudlive_player_bar;
	}

	@Override
	public void initMemeber() {
		Log.d("yzy", "----cloud initMemeber--");

	}

	@Override
	public void findWidget() {
		super.findWidget();
		// This runs from the base constructor. The field has no initializer, so the value
		// survives, and it refers to the same view as iv_share.
		videoplayerbar_iv_share = (ImageView) findViewById(R.id.videoplayerbar_iv_share);

	}

	public void setVideoShare(int isShare) {

	}

}
