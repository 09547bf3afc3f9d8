/*
 * Vertical button bar for batch operations on a selection. Buttons come either from XML
 * attributes, read in initAttribution together with a select-all button and a divider, or from
 * addDelBtn, addShareBtn and addUploadBtn at run time. Each button gets an id equal to its
 * position counter, and select-all gets BTN_ALLSELECT. A click on any wired child passes that id
 * to the FunctionBarBtnInterface given to setBtnResponse. Ids listed in mSingleBtn mark buttons
 * that setSelectNum enables only when exactly one item is selected.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.FunctionBarBtnInterface;

import java.util.ArrayList;

public class FunctionBar extends LinearLayout {

	final static String TAG = "Aipro-FunctionBar";

	public static final int BTNNUM0 = 0;
	public static final int BTNNUM1 = 1;
	public static final int BTNNUM2 = 2;
	public static final int BTNNUM3 = 3;
	public static final int BTNNUM4 = 4;
	public static final int BTNNUM5 = 5;
	public static final int BTNNUM6 = 6;
	public static final int BTNNUM7 = 7;

	// FunctionBar的总数
	int mTotalItemNum = 0;
	// 单选项数组
	ArrayList<Integer> mSingleBtn;
	// 全选按钮
	Button mBtnAllSelect;

	BtnOnClickListener mBtnOnClickListener;

	FunctionBarBtnInterface mFunctionBarBtnInterface;

	/**
	 * Id of the select-all button; it lies above the 0 to 7 ids that attribute-built buttons take,
	 * so onClickBtn can tell it apart.
	 */
	public static final int BTN_ALLSELECT = 8;

	// 上下文引用
	Context mContext;

	/**
	 * Describes a run-time button: a drawable resource id and whether it is single-select.
	 */
	public static class FunctionBtnProperty {
		int btnresID;
		boolean btnIsSingle;

		public FunctionBtnProperty(int btnresID, boolean btnIsSingle) {

			this.btnresID = btnresID;
			this.btnIsSingle = btnIsSingle;
		}
	}

	/**
	 * Code-only constructor: no attribute buttons, select-all or divider are created and initView
	 * is not called, so gravity stays at its default.
	 */
	public FunctionBar(Context context) {
		super(context);
		initMember();
		mContext = context;
		setOrientation(VERTICAL);

	}

	/**
	 * XML constructor: initMember must run before initAttribution, which appends to mSingleBtn.
	 * The buttons built there get click listeners only later, in onFinishInflate.
	 */
	public FunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(VERTICAL);

		// 初始化成员
		initMember();
		// 初始化界面设置
		initAttribution(context, attrs);

		initView();
	}

	void Logd(String str) {
		Application.Logd(TAG, str);
	}

	/**
	 * 设置Margin
	 * 
	 * @param l
	 *            left
	 * @param t
	 *            top
	 * @param r
	 *            right
	 * @param b
	 *            bottom
	 */
	public void setMargins(int l, int t, int r, int b) {
		// Requires LinearLayout.LayoutParams, i.e. a LinearLayout parent: other params cause
		// ClassCastException, and a bar with no params yet causes NullPointerException.
		// requestLayout makes the new margins take effect.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) getLayoutParams();
		p.setMargins(l, t, r, b);
		requestLayout();
	}

	/**
	 * 添加Delete按钮
	 * 
	 * @param isSingleBtn
	 *            是否是单选按钮
	 */
	public void addDelBtn(int resID, boolean isSingleBtn) {

		// A button is built only while the counter is below 7; past that the index is still
		// recorded as single-select and the counter still advances. The id is the counter's
		// current value, e.g. the first button added after construction gets id 0.
		if (mTotalItemNum < 7) {
			Button bt_del = new Button(mContext);
			bt_del.setId(mTotalItemNum);

			bt_del.setOnClickListener(mBtnOnClickListener);

			bt_del.setText(Application.getAppString(R.string.delete_btn));
			bt_del.setBackgroundResource(R.drawable.selector_btn_background);
			bt_del.setTextColor(Color.BLACK);
			bt_del.setOnTouchListener(new ItemOnTouch());

			addView(bt_del);
		}

		if (isSingleBtn) {
			mSingleBtn.add(mTotalItemNum);
		}
		mTotalItemNum++;
	}

	public void addShareBtn(int resID, boolean isSingleBtn) {

		// Same as addDelBtn, but a divider is added after the button.
		if (mTotalItemNum < 7) {
			Button bt_share = new Button(mContext);
			bt_share.setId(mTotalItemNum);

			bt_share.setOnClickListener(mBtnOnClickListener);

			bt_share.setText("分享到广场");
			bt_share.setBackgroundResource(R.drawable.selector_btn_background);
			bt_share.setTextColor(Color.BLACK);
			bt_share.setOnTouchListener(new ItemOnTouch());

			addView(bt_share);
			addCutLine(mContext);
		}
		if (isSingleBtn) {
			mSingleBtn.add(mTotalItemNum);
		}
		mTotalItemNum++;
	}

	public void addUploadBtn(int resID, boolean isSingleBtn) {

		if (mTotalItemNum < 7) {
			Button bt_upload = new Button(mContext);
			bt_upload.setId(mTotalItemNum);

			bt_upload.setOnClickListener(mBtnOnClickListener);

			bt_upload.setText(Application.getAppString(R.string.upload_btn));
			bt_upload.setBackgroundResource(R.drawable.selector_btn_background);
			bt_upload.setTextColor(Color.BLACK);
			bt_upload.setOnTouchListener(new ItemOnTouch());

			addView(bt_upload);
			addCutLine(mContext);
		}
		if (isSingleBtn) {
			mSingleBtn.add(mTotalItemNum);
		}
		mTotalItemNum++;
	}

	@Override
	protected void onFinishInflate() {
		// Once XML inflation ends, every direct child is wired to the shared click listener. This
		// is what makes the attribute-built ImageButtons report clicks, and the dividers, being
		// children too, get the listener as well.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setOnClickListener(mBtnOnClickListener);

		super.onFinishInflate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes ACTION_DOWN so a touch on the bar's background stays with the bar and does not
		// pass to views beneath; other actions get the default handling.
		boolean mReuslt = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			mReuslt = true;
			break;

		default:
			mReuslt = super.onTouchEvent(event);
			break;
		}

		return mReuslt;
	}

	public void setBtnResponse(FunctionBarBtnInterface functionBarBtnInterface) {
		mFunctionBarBtnInterface = functionBarBtnInterface;
	}

	void initMember() {
		mSingleBtn = new ArrayList<Integer>();
		mBtnOnClickListener = new BtnOnClickListener();
	}

	void initAttribution(Context context, AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.FunctionBar);
		// 按钮的数量
		int iBtnNum = typedArray.getInt(0, -1);
		// Attribute 0 is the button count, and its default of -1 skips the loop. For position i
		// the background is attribute 9+i and the single-select flag is attribute 1+i, e.g. i = 2
		// reads drawable 11 and flag 3. Positions above 7 match no case and get a plain
		// ImageButton with id i.
		for (int i = 0; i < iBtnNum; i++) {

			ImageButton imageBtn = new ImageButton(context);

			switch (i) {

			case BTNNUM0:
				imageBtn.setBackgroundDrawable(typedArray.getDrawable(9));
				if (typedArray.getBoolean(1, false)) {
					mSingleBtn.add(i);
				}

				break;

			case BTNNUM1:
				imageBtn.setBackgroundDrawable(typedArray.getDrawable(10));
				if (typedArray.getBoolean(2, false)) {
					mSingleBtn.add(i);
				}
				break;

			case BTNNUM2:
				imageBtn.setBackgroundDrawable(typedArray.getDrawable(11));
				if (typedArray.getBoolean(3, false)) {
					mSingleBtn.add(i);
				}
				break;

			case BTNNUM3:
				imageBtn.setBackgroundDrawable(typedArray.getDrawable(12));
				if (typedArray.getBoolean(4, false)) {
					mSingleBtn.add(i);
				}
				break;

			case BTNNUM4:
				imageBtn.setBackgroundDrawable(typedArray.getDrawable(13));
				if (typedArray.getBoolean(5, false)) {
					mSingleBtn.add(i);
				}
				break;

			case BTNNUM5:
				imageBtn.setBackgroundDrawable(typedArray.getDrawable(14));
				if (typedArray.getBoolean(6, false)) {
					mSingleBtn.add(i);
				}
				break;

			case BTNNUM6:
				imageBtn.setBackgroundDrawable(typedArray.getDrawable(15));
				if (typedArray.getBoolean(7, false)) {
					mSingleBtn.add(i);
				}
				break;

			case BTNNUM7:
				imageBtn.setBackgroundDrawable(typedArray.getDrawable(16));
				if (typedArray.getBoolean(8, false)) {
					mSingleBtn.add(i);
				}
				break;
				
			}

			imageBtn.setId(i);

			addView(imageBtn);
		}

		// Select-all takes attribute 17 as its background and is added after the numbered buttons.
		// The array is recycled before the divider is added, since nothing more is read from it.
		addAllSelectBtn(typedArray.getDrawable(17));
		typedArray.recycle();
		addCutLine(context);
	}
	
	// 添加 1dp 高的分割线
	private void addCutLine(Context context){
		// The 1 dp height is rounded to pixels: density 1.5 gives 1.5 + 0.5 = 2 px, and density 3
		// gives 3.5, truncated to 3 px.
		View myView = new View(context);
		myView.setBackgroundResource(R.color.gray_bottom);
		float density = context.getResources().getDisplayMetrics().density;
		int px;
		RelativeLayout.LayoutParams layoutParams;
		px = (int) (1 * density + 0.5f);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, px);
		myView.setLayoutParams(layoutParams);
		addView(myView);
	}

	/**
	 * Run-time variant with a fixed selector background. Its press handler turns the text white on
	 * down and black on up, and returns false so the click still fires.
	 */
	void addAllSelectBtn() {
		mBtnAllSelect = new Button(mContext);
		mBtnAllSelect.setText(Application.getAppString(R.string.select_all_btn));
		mBtnAllSelect.setBackgroundResource(R.drawable.selector_functionitembar_imagetextbtn_allselect);

		// 设置全选按钮的编号
		mBtnAllSelect.setId(BTN_ALLSELECT);

		mBtnAllSelect.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((Button) v).setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((Button) v).setTextColor(Color.BLACK);
				}
				return false;
			}
		});
		mBtnAllSelect.setTextColor(Color.BLACK);
		addView(mBtnAllSelect);
	}

	/**
	 * Variant used by initAttribution, taking the attribute drawable as background; the button is
	 * made visible explicitly.
	 */
	void addAllSelectBtn(Drawable drawable) {
		mBtnAllSelect = new Button(mContext);
		mBtnAllSelect.setText(Application.getAppString(R.string.select_all_btn));
		mBtnAllSelect.setBackgroundDrawable(drawable);
		// 设置全选按钮的编号
		mBtnAllSelect.setId(BTN_ALLSELECT);
		mBtnAllSelect.setTextColor(Color.BLACK);
		mBtnAllSelect.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((Button) v).setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((Button) v).setTextColor(Color.BLACK);
				}
				return false;
			}
		});
		mBtnAllSelect.setVisibility(View.VISIBLE);

		addView(mBtnAllSelect);
	}

	void initView() {
		setGravity(Gravity.CENTER);

		Logd("1492 - initView - getChildCount() = " + getChildCount());
	}

	public boolean isShow() {
		return (this.getVisibility() == View.VISIBLE);
	}

	public void hide() {
		// 隐藏功能条
		setVisibility(View.GONE);
	}

	public void show(int iItemNum) {
		// Overwrites the button counter with the caller's count, so any button added afterwards
		// takes that value as its id; FileListView passes the adapter's item count.
		mTotalItemNum = iItemNum;

		setVisibility(View.VISIBLE);
	}

	// 只有选中一项时才启用单选按钮
	public void setSelectNum(int iCount) {

		// Exactly one selected item enables every single-select button, and zero or several
		// disable them. Each recorded id must match a view, or findViewById returns null and
		// setEnabled throws.
		if (iCount == 1) {
			for (Integer iIndex : mSingleBtn) {
				findViewById(iIndex).setEnabled(true);
			}
		} else {
			for (Integer iIndex : mSingleBtn) {
				findViewById(iIndex).setEnabled(false);
			}
		}
	}

	/**
	 * 按钮监听类
	 * 
	 * 
	 */
	class BtnOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks are ignored until an interface is registered; otherwise the clicked view's id
			// is passed on as the button index.
			if (mFunctionBarBtnInterface != null) {
				mFunctionBarBtnInterface.onClickBtn(v.getId());

				if (v.getId() != BTN_ALLSELECT) {
				}
			}

		}
	}

	/**
	 * Press feedback for run-time buttons: white text while down, black on up; returning false
	 * keeps normal click handling. The view is cast to Button, so attach this only to Buttons.
	 */
	public class ItemOnTouch implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((Button) v).setTextColor(Color.WHITE);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((Button) v).setTextColor(Color.BLACK);
			}
			return false;
		}

	}
}
