/*
 * Inflates autohidetip_layout into a tip that starts hidden. After each showTip call it hides
 * itself 2000 ms later, through a Runnable posted on a Handler. Every showTip variant cancels the
 * pending hide before posting a new one, so repeated calls restart the countdown instead of
 * stacking. showTipNoHide sets the text and shows the tip without scheduling a hide.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;

public class AutoHideTip extends FrameLayout{

	ImageView mIVTipImage;
	TextView mTVTipText;
	public static final int AUTOHIDE_TIME = 2000;
	
	AutoHideRunnable mAutoHideRunnable;
	Handler mHanlder;
	
	/**
	 * Order matters: the Handler and Runnable must exist before any showTip, and the child views
	 * can only be found after the layout is inflated.
	 */
	public void init(){
		initMember();
		setViews();
		findWidget();
		initOther();
	}
	
	void initMember(){
		// The no-argument Handler binds to the looper of the thread running the constructor, so
		// the hide runs on that thread.
		mHanlder = new Handler();
		mAutoHideRunnable = new AutoHideRunnable();
	}
	
	public AutoHideTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoHideTip(Context context) {
		super(context);
		init();
	}
	
	void setViews(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.autohidetip_layout, null);
		addView(v);
	}
	
	private void findWidget(){
		mIVTipImage = (ImageView)findViewById(R.id.autohidetip_layout_iv_tipimage);
		mTVTipText = (TextView)findViewById(R.id.autohidetip_layout_tv_tip);
	}

	private void initOther(){
		setVisibility(View.GONE);
	}
	
	public void showTip(){
		mHanlder.removeCallbacks(mAutoHideRunnable);
		this.setVisibility(View.VISIBLE);
		mHanlder.postDelayed(mAutoHideRunnable, AUTOHIDE_TIME);
	}
	
	public void showTip(int imageId, int textId){
		mIVTipImage.setImageResource(imageId);
		mTVTipText.setText(textId);
		
		mHanlder.removeCallbacks(mAutoHideRunnable);
		setVisibility(View.VISIBLE);
		mHanlder.postDelayed(mAutoHideRunnable, AUTOHIDE_TIME);
	}
	
	public void showTip(String text){
		mTVTipText.setText(text);
		
		mHanlder.removeCallbacks(mAutoHideRunnable);
		setVisibility(View.VISIBLE);
		mHanlder.postDelayed(mAutoHideRunnable, AUTOHIDE_TIME);
	}

	
	public void showTip(int textId){
		mTVTipText.setText(textId);
		
		mHanlder.removeCallbacks(mAutoHideRunnable);
		setVisibility(View.VISIBLE);
		mHanlder.postDelayed(mAutoHideRunnable, AUTOHIDE_TIME);
	}
	
	
	/**
	 * A hide already posted by an earlier showTip is not removed here, and it still hides this tip
	 * when it fires.
	 */
	public void showTipNoHide(int textId){
		mTVTipText.setText(textId);
		setVisibility(View.VISIBLE);
	}
	
	private class AutoHideRunnable implements Runnable{

		@Override
		public void run() {
			AutoHideTip.this.setVisibility(View.GONE);
		}
	}
}
