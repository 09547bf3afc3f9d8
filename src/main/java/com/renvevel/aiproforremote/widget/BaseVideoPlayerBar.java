/*
 * Abstract player bar that inflates a layout chosen by the subclass and wires its exit and
 * pause/play buttons to a BaseVideoPlayerBarInt callback. Both constructors run the same sequence:
 * the subclass initMemeber hook, inflation of getViewId(), widget lookup, click listeners, then a
 * listener that refreshes the clock. setTitle and system UI visibility changes both redraw the
 * time.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.BaseVideoPlayerBarInt;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseVideoPlayerBar extends FrameLayout{

	BaseVideoPlayerBarInt mBaseVideoPlayerBarInt;

	TextView mTVTitle;
	ImageButton mImageBtnExit;
	ToggleImageButton mToggleImageBtnPauseOrPlay;
	TextView mTVTime;
	public ImageView iv_share;

	//初始化空间
	public abstract int getViewId();
	public abstract void initMemeber();
	
	public BaseVideoPlayerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initMemeber and getViewId run inside the super constructor, before the subclass's own
		// constructor body and field initializers.
		initMemeber();
		// If inflation throws, the exception is only printed, and the lookups that follow run
		// against a bar with no children.
		try {
			addView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findWidget();
		setOnClickListener();		
		initOther();
	}

	public BaseVideoPlayerBar(Context context) {
		super(context);

		initMemeber();
		try {
			addView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		findWidget();
		setOnClickListener();
		initOther();
	}

	public void setResponse(BaseVideoPlayerBarInt baseVideoPlayerBarInt){
		mBaseVideoPlayerBarInt = baseVideoPlayerBarInt;
	}

	// 设置标题
	public void setTitle(String title) throws Exception {
		if (mTVTitle == null) {}
		mTVTitle.setText(title);
		setTime();
	}


	public void findWidget(){
		mTVTitle = (TextView)findViewById(R.id.videoplayerbar_tv_title);
		mImageBtnExit = (ImageButton)findViewById(R.id.videoplayerbar_imagebtn_exit);
		mToggleImageBtnPauseOrPlay = (ToggleImageButton)findViewById(R.id.videoplayerbar_toggleimagebtn_pauseorplay);
		mTVTime = (TextView)findViewById(R.id.videoplayerbar_tv_time);
		iv_share = (ImageView)findViewById(R.id.videoplayerbar_iv_share);


	}

	public void initOther(){
		setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				setTime();
			}
		});
	}
	public void setOnClickListener(){
		mImageBtnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mBaseVideoPlayerBarInt is only set by setResponse, so that call has to come
				// before any click.
				mBaseVideoPlayerBarInt.clickBarExit();
			}
		});

		mToggleImageBtnPauseOrPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaseVideoPlayerBarInt.clickBarPauseOrPlay();
			}
		});
	}

	public void setTime(){
		// hh is the 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm");
        String date = sDateFormat.format(new Date());
		mTVTime.setText(date);
	}
	
	public void setPauseOrPlayState(boolean state){
		mToggleImageBtnPauseOrPlay.setState(state);
	}
	
	void addView()throws Exception{
		LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
		View v = mLayoutInflater.inflate(getViewId(), null);
		addView(v);
	}
	
}
