package com.renvevel.aiproforremote.activity;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvevel.aiproforremote.app.MessageName;
import com.renvevel.aiproforremote.widget.CloudLivePlayerBar;

/**
 * The player every "play" in the app opens: a phone video file, a camera video over http or the
 * camera's live rtsp stream, with the CloudLivePlayerBar on top.
 */
public class CloudLivePayerAct extends VideoVLCPlayer {

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	public String getUrl() {
		return getIntent().getStringExtra(MessageName.INTENT_EXTRA_PLAYURL);
	}

	@Override
	protected void findWidget() {
		super.findWidget();
		// The bar has to be set before initOther(), which builds the auto-hide tools from it.
		CloudLivePlayerBar bar = new CloudLivePlayerBar(this);
		bar.setResponse(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlayout_root.addView(bar, lp);
		setVideoPlayerBar(bar);
	}

	@Override
	protected void initWidget() {
		String title = getIntent().getStringExtra(MessageName.INTENT_EXTRA_PLAYFILENAME);
		setTitle(title != null ? title : getUrl());
	}
}
