/*
 * Shows one of several tips, each made of an image and a text. The number of tips and their
 * content come from XML attributes. Clicking the image notifies the listener with the current tip
 * index. When that tip defines an "execute" text, the click also starts an endless rotation of the
 * image and shows that text. setTipType chooses the tip and ends any rotation.
 * changeTextExecuteState and stopTextExecuteState replace the text only while the chosen tip is
 * still executing.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

public class MultiImageTextTipView extends TipView {
	static final String TAG = "Aipro-MultiImageTextTipView";

	public void Logd(String message)
	{
		Application.Logd(TAG, message);
	}

	/**
	 * Marks a missing tip-count attribute. In that case tipContentArray stays null and initCtrl
	 * skips reading it.
	 */
	static final int INT_INVALID = -1;

	int mTipTypeNum;

	/**
	 * Starts at 0 and is changed only by setTipType.
	 */
	int mTipCurrentNo;

	ImageView mImageView;
	TextView mTextView;
	
	int textColor;
	boolean bExecuteState;//是否为执行态
	
	public interface MultiImageTextResponse
	{
		public void clickImage(int typeNo);
	}

	TipContent[] tipContentArray;
	MultiImageTextResponse multiImageTextResponse;

	/**
	 * The container itself never consumes touches; the image still gets its clicks through its own
	 * listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	public MultiImageTextTipView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttribution(attrs);
		setViews();
		findWidget();
		initCtrl();
	}
	@Override
	public void hideTip() {
		stopAnimal();
		super.hideTip();
	}

	/**
	 * This constructor reads no attributes and sets no click listener. mTipTypeNum stays 0, so
	 * setText and setImageResource do nothing, and setTipType only shows the view and stops the
	 * rotation.
	 */
	public MultiImageTextTipView(Context context)
	{
		super(context);
		setViews();
		findWidget();
	}

	void initAttribution(AttributeSet attrs)
	{
		// Index 0 holds the count and index 19 the text colour. Tip k (1-based) uses 3k-2 for its
		// text, 3k-1 for its image and 3k for its execute text, so tip 2 reads 4, 5 and 6. A count
		// outside 1 to 6 allocates the array but fills no entries.
		TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.MultiImageTextTipView);
		mTipTypeNum = t.getInt(0, INT_INVALID);
		if (mTipTypeNum == INT_INVALID)
		{
			t.recycle();
			return;
		} 
		else
		{
			tipContentArray = new TipContent[mTipTypeNum];
			textColor = t.getColor(19, Color.TRANSPARENT);
			// cases fall through so every tip up to mTipTypeNum is filled
			switch (mTipTypeNum)
			{
				case 6:
					String textTip6 = t.getString(16);
					// Each image attribute must resolve to a BitmapDrawable, because the cast and
					// getBitmap depend on it.
					BitmapDrawable b6 = (BitmapDrawable) t.getDrawable(17);
					Bitmap bitmap6 = b6.getBitmap();
					String textExecute6 = t.getString(18);
					tipContentArray[5] = new TipContent(textTip6, bitmap6, textExecute6);

				case 5:
					String textTip5 = t.getString(13);
					BitmapDrawable b5 = (BitmapDrawable) t.getDrawable(14);
					Bitmap bitmap5 = b5.getBitmap();
					String textExecute5 = t.getString(15);
					tipContentArray[4] = new TipContent(textTip5, bitmap5, textExecute5);

				case 4:
					String textTip4 = t.getString(10);
					BitmapDrawable b4 = (BitmapDrawable) t.getDrawable(11);
					Bitmap bitmap4 = b4.getBitmap();
					String textExecute4 = t.getString(12);
					tipContentArray[3] = new TipContent(textTip4, bitmap4, textExecute4);

				case 3:
					String textTip3 = t.getString(7);
					BitmapDrawable b3 = (BitmapDrawable) t.getDrawable(8);
					Bitmap bitmap3 = b3.getBitmap();
					String textExecute3 = t.getString(9);
					tipContentArray[2] = new TipContent(textTip3, bitmap3, textExecute3);

				case 2:
					String textTip2 = t.getString(4);
					BitmapDrawable b2 = (BitmapDrawable) t.getDrawable(5);
					Bitmap bitmap2 = b2.getBitmap();
					String textExecute2 = t.getString(6);
					tipContentArray[1] = new TipContent(textTip2, bitmap2, textExecute2);

				case 1:
					String textTip1 = t.getString(1);
					BitmapDrawable b1 = (BitmapDrawable) t.getDrawable(2);
					Bitmap bitmap1 = b1.getBitmap();
					String textExecute1 = t.getString(3);
					tipContentArray[0] = new TipContent(textTip1, bitmap1, textExecute1);

				default:
					break;

			}
			t.recycle();
		}
	}

	void setViews()
	{
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View v = inflate.inflate(R.layout.view_imagetext_tipview_layout, null);
		addView(v);
	}

	void findWidget()
	{
		mImageView = (ImageView) findViewById(R.id.view_imagetext_tipview_iv_image);
		mTextView = (TextView) findViewById(R.id.view_imagetext_tipview_tv_texttip);
	}

	void initCtrl()
	{
		if (mTipTypeNum != INT_INVALID)
		{
			// The first declared tip is shown at start.
			mImageView.setImageBitmap(tipContentArray[0].imageTip);
			mTextView.setText(tipContentArray[0].textTip);
		}
		mImageView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//切换状态 (without declared tips there is nothing to switch)
				if(mTipTypeNum != INT_INVALID && tipContentArray[mTipCurrentNo].textExecute != null)
				{
					// Only tips with an execute text enter the executing state. Other tips just
					// notify the listener below.
					startAnimal();
					mTextView.setText(tipContentArray[mTipCurrentNo].textExecute);
				}
				
				//点击图片响应
				if(multiImageTextResponse != null)
				{
					// The listener is told the current index whether or not an animation started.
					multiImageTextResponse.clickImage(mTipCurrentNo);
				}

			}
		});
		mTextView.setTextColor(textColor);
	}

	public void setMultiImageTextResponse(MultiImageTextResponse multiImageTextResponse)
	{
		this.multiImageTextResponse = multiImageTextResponse;
	}

	public void setImageResource(Bitmap bmp, int typeNo)
	{
		// The bounds check keeps typeNo inside the array. The image is shown at once even when
		// typeNo is not the current tip.
		if (typeNo > -1 && typeNo < mTipTypeNum)
		{
			this.tipContentArray[typeNo].imageTip = bmp;
			mImageView.setImageBitmap(bmp);
		}
	}

	public void setText(String strText, int typeNo)
	{
		if (typeNo > -1 && typeNo < mTipTypeNum)
		{
			tipContentArray[typeNo].textTip = strText;
			mTextView.setText(strText);
		}
	}
	
	
	public void changeTextExecuteState(int typeNo,String str)
	{
		// The text is replaced only while typeNo is the current tip and it has not been stopped or
		// switched away from.
		if(mTipCurrentNo == typeNo && bExecuteState)
		mTextView.setText(str);
	}
	
	public void stopTextExecuteState(int typeNo,String str)
	{
		// The text is replaced only under the same condition, but the rotation is always stopped.
		if(mTipCurrentNo == typeNo && bExecuteState)
		mTextView.setText(str);
		//结束旋转动画
		stopAnimal();
	}

	public void setTipType(int typeNo)
	{
		// The index is stored even when out of range, but the image and text change only for a
		// valid index.
		mTipCurrentNo = typeNo;
		showTip();
		stopAnimal();
		if(typeNo > -1 && typeNo < mTipTypeNum)
		{
			mImageView.setImageBitmap(tipContentArray[typeNo].imageTip);
			mTextView.setText(tipContentArray[typeNo].textTip);
		}
	}

	public class TipContent
	{
		String textTip;
		Bitmap imageTip;
		String textExecute;

		/**
		 * Without an execute text, a click on this tip only notifies the listener.
		 */
		public TipContent(String textTip, Bitmap imageTip)
		{
			this.textTip = textTip;
			this.imageTip = imageTip;
		}
		public TipContent(String textTip, Bitmap imageTip, String textExecute)
		{
			this.textTip = textTip;
			this.imageTip = imageTip;
			this.textExecute = textExecute;
		}
	}

	
	public void startAnimal()
	{
		bExecuteState = true;
		// Turns the image a full circle around its own centre once per second, repeating until
		// stopAnimal clears it.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		mImageView.startAnimation(rotateAnimation);
	}
	public void stopAnimal()
	{
		// Clearing the flag makes later changeTextExecuteState and stopTextExecuteState calls
		// leave the text alone.
		bExecuteState = false;
		mImageView.clearAnimation();
	}
}
