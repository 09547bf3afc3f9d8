/*
 * Bottom tab bar with four image buttons that share one click listener. A click disables the
 * pressed button, re-enables the others, then reports the pressed id to a
 * BottomNavigationBarInterface set through setResponse. setInitBtn disables a starting button
 * before any click.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.BottomNavigationBarInterface;

public class BottomNavigationBar extends FrameLayout{

	public static final String TAG = "Aipro-BottomNavigationBar";
	private ImageButton mImageBtnFile, mImageBtnRemote, mImageBtnSetting,mImageBtnBrower;
	private LinearLayout mLinearLayout;

	BottomNavigationBarListener mBottomNavigationBarListener;
	
	BottomNavigationBarInterface bottomNavigationBarInterface;

	public BottomNavigationBar(Context context) {
		super(context);
		
		// setViews must inflate before findWidget, and initMember must create the listener before
		// setOnClickListener attaches it.
		setViews();
		initMember();
		findWidget();
		setOnClickListener();
	}

	public BottomNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setViews();
		initMember();
		findWidget();
		setOnClickListener();
		
	}
	private void setViews(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.bottom_navigation_bar, null);
		addView(v);
	}
	
	void initMember(){
		mBottomNavigationBarListener = new BottomNavigationBarListener();
	}
	

	void findWidget(){
		mImageBtnFile = (ImageButton) findViewById(R.id.fragment_item_file);
		mImageBtnRemote = (ImageButton) findViewById(R.id.fragment_item_remote);
		mImageBtnSetting = (ImageButton) findViewById(R.id.fragment_item_setting);
		mImageBtnBrower=(ImageButton) findViewById(R.id.fragment_item_brower);
		mLinearLayout = (LinearLayout) findViewById(R.id.fragment_bottom_llayout_btn);
	}

	// 禁用初始选中的按钮
	public void setInitBtn(int resId){
		// Each tab's id disables its own button; shared's id disables the Setting button, and
		// brower falls through to default.
		switch (resId) {
		case R.id.fragment_item_remote:
			mImageBtnRemote.setEnabled(false);
			break;
		case R.id.fragment_item_setting:
			mImageBtnSetting.setEnabled(false);
			break;
		case R.id.fragment_item_shared:
			mImageBtnSetting.setEnabled(false);
			break;
		case R.id.fragment_item_brower:
			mImageBtnBrower.setEnabled(false);
		// The file tab's id, and any id not listed, reach here and disable nothing.
		default:
			break;
		}
	}
	
	
	public void setResponse(BottomNavigationBarInterface bottomNavigationBarInterface){
		this.bottomNavigationBarInterface = bottomNavigationBarInterface;
	}
	
	void setOnClickListener(){
		mImageBtnFile.setOnClickListener(mBottomNavigationBarListener);
		mImageBtnRemote.setOnClickListener(mBottomNavigationBarListener);
		mImageBtnSetting.setOnClickListener(mBottomNavigationBarListener);
		mImageBtnBrower.setOnClickListener(mBottomNavigationBarListener);
	}
	
	class BottomNavigationBarListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			// Every child of the button row must be a LinearLayout whose first child is the tab
			// button, or the cast fails. Because the check compares ids, the scan covers whatever
			// buttons the layout holds, not only the four fields.
			int btnCount = mLinearLayout.getChildCount();
			for (int i = 0; i < btnCount; i++) {
				LinearLayout mLinearLayoutItemLayout = (LinearLayout) mLinearLayout.getChildAt(i);
				View viewChild = mLinearLayoutItemLayout.getChildAt(0);
				if (viewChild.getId() == v.getId()) {
					viewChild.setEnabled(false);
				} else {
					viewChild.setEnabled(true);
				}
			}

			// The interface must be set before the first click, since this call has no null check.
			bottomNavigationBarInterface.onClickNavigationBtn(v.getId());
			
		}
	}
}
