/*
 * Clips the normal ImageView drawing to a rounded rectangle the size of the view, rebuilt on each
 * draw so it follows size changes.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (the user's photo).
 */
public class RoundAngleImageView extends ImageView {
	/** Corner radius in dp. */
	static final float ROUND_DP = 8;

	/**
	 * Reused on every draw so that onDraw does not allocate.
	 */
	Path clipPath = new Path();
	RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// dp to pixels: at a density of 2.0 the radius is 16 px.
		float radius = ROUND_DP * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// save and restore keep the clip from affecting later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
