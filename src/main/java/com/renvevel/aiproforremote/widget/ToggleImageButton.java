/*
 * An ImageButton whose background switches between an "on" and an "off" drawable read from XML
 * attributes (indexes 0 and 1) whenever setState is called.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.renvevel.aiproforremote.ait.R;

public class ToggleImageButton extends ImageButton {
	Drawable mDrawableToggleOn,mDrawableToggleOff;

	public ToggleImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttribution(attrs);
	}
	/**
	 * No attributes are read here, so both drawables stay null.
	 */
	public ToggleImageButton(Context context)
	{
		super(context);
	}
	 void initAttribution(AttributeSet attrs)
	{
		 TypedArray t= getContext().obtainStyledAttributes(attrs, R.styleable.ToggleImageButton);
		 mDrawableToggleOn = t.getDrawable(0);
		 mDrawableToggleOff = t.getDrawable(1);
		 t.recycle();
	}
	 void setState(boolean bOpen)
	 {
		 if(bOpen)
		 {
			 setBackgroundDrawable(mDrawableToggleOn);
		 }else
		 {
			 setBackgroundDrawable(mDrawableToggleOff);
		 }
	 }
}
