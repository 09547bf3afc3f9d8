package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A tip overlay that is shown and hidden on demand. Subclasses add their own content.
 */
public class TipView extends FrameLayout {

	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TipView(Context context) {
		super(context);
	}

	public void showTip() {
		setVisibility(VISIBLE);
	}

	public void hideTip() {
		setVisibility(GONE);
	}
}
