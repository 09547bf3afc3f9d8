package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnGetClassObjectInt;

/**
 * Base of the composite widgets: it inflates the subclass layout into itself and runs the
 * set-up hooks in order: attributes, members, layout, widgets, listeners, then the widgets' state.
 */
public abstract class CustomGroupWidget extends FrameLayout implements OnGetClassObjectInt {

    protected Context context;

    public CustomGroupWidget(Context context) {
        super(context);
        init(context, null);
    }

    public CustomGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            initAttributeSet(context, attrs);
        }
        initMember();
        addView(LayoutInflater.from(context).inflate(getViewsId(), this, false));
        findWidget();
        setBtnOnListener();
        initWidget();
    }

    /** The layout inflated into this widget. */
    protected abstract int getViewsId();

    /** Reads the XML attributes; only called when the widget comes from a layout. */
    protected void initAttributeSet(Context context, AttributeSet attrs) {
    }

    protected void initMember() {
    }

    protected void findWidget() {
    }

    protected void setBtnOnListener() {
    }

    protected void initWidget() {
    }

    public void Logd(String msg) {
        Application.Logd(getClassInstance().getClass().getCanonicalName(), msg);
    }

    public void Loge(String msg) {
        Application.Loge(getClassInstance().getClass().getCanonicalName(), msg);
    }
}
