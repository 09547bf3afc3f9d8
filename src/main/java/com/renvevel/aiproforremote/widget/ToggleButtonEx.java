package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * The "more" switch of TopFunctionBar: a toggle button whose checked state is reported to the
 * bar's owner.
 */
public class ToggleButtonEx extends ToggleButton {

    public ToggleButtonEx(Context context) {
        super(context);
    }

    public ToggleButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
