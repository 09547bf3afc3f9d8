/*
 * A title bar view that reads its styled attributes, fills in title, action buttons and
 * background, and forwards clicks to a TopFunctionBarInterface callback. initAttributeSet stores
 * attribute values in fields that initWidget later applies to the child views. findWidget looks up
 * those child views, so initWidget and setBtnOnListener depend on it having run first. Clicks on
 * the back, text and function buttons go through one shared listener that dispatches by view id,
 * while the more toggle reports its checked state.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;

public class TopFunctionBar extends CustomGroupWidget {
    // attrs array
    String title;
    String textBtnString;
    Drawable drawable;
    boolean bHaveMore;
    int textColor;

    private TopFunctionBarInterface topUserBarInterface;

    // 1 means no background color was set
    int bgColor;
    // child widgets
    private ImageButton imageBtnBack;
    private Button btnText;
    private TextView titleText;
    private ToggleButtonEx toggleBtnMore;
    private ImageButton imageBtnFunction;
    private FrameLayout notificationFrameLayout;
    private Button topfunctionbar_btn_choose_all;
    private RelativeLayout rl_root;

    public TopFunctionBar(Context context) {
        super(context);
    }

    public TopFunctionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attributes are read by position in the TopFunctionBar styleable: 0 title, 1 text label, 2
     * drawable, 3 more flag, 4 text color with 0 meaning unset, 5 background color defaulting to
     * the sentinel 1.
     */
    protected void initAttributeSet(Context context, AttributeSet attrs){
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TopFunctionBar);
        title = tArray.getString(0);
        textBtnString = tArray.getString(1);
        bHaveMore = tArray.getBoolean(3, false);
        drawable = tArray.getDrawable(2);
        textColor = tArray.getColor(4, 0);
        bgColor =tArray.getColor(5, 1);
        // The TypedArray must be recycled after the reads; no values are taken from it afterwards.
        tArray.recycle();
    }

    /**
     * May be left unset; clicks are then logged and ignored, and the toggle callback is skipped.
     */
    public void setResponse(TopFunctionBarInterface topUserBarInterface){
        this.topUserBarInterface = topUserBarInterface;
    }

    @Override
    protected void initWidget() {
        titleText.setText(title);
        // With the more toggle enabled, the drawable and text settings are not applied at all.
        // Otherwise a drawable takes precedence over text. Example: drawable null, text "Save",
        // color 0 hides the toggle and shows "Save" in the layout's own color.
        if(!bHaveMore){
            toggleBtnMore.setVisibility(View.GONE);
            if(drawable != null){
                imageBtnFunction.setImageDrawable(drawable);
            }else if(textBtnString == null){
                btnText.setVisibility(View.GONE);
            }else{
                // A color of exactly 0 cannot be told apart from the unset default, so it leaves
                // both buttons' colors unchanged.
                if(textColor != 0){
                    btnText.setTextColor(textColor);
                    topfunctionbar_btn_choose_all.setTextColor(textColor);
                }
                btnText.setText(textBtnString);
            }
        }
        // Any color whose int value equals 1 is treated as the unset sentinel and leaves the
        // layout background as is.
        if (bgColor != 1) {
            rl_root.setBackgroundColor(bgColor);
        }
    }

    public void  hideBackBtn()
    {
        imageBtnBack.setVisibility(GONE);
    }

    @Override
    public Object getClassInstance() {
        return this;
    }

    @Override
    protected int getViewsId() {
        return R.layout.top_function_bar;
    }

    @Override
    protected void findWidget() {
        imageBtnBack = (ImageButton) findViewById(R.id.topfunctionbar_imagebtn_back);
        topfunctionbar_btn_choose_all = (Button) findViewById(R.id.topfunctionbar_btn_choose_all);
        btnText = (Button) findViewById(R.id.topfunctionbar_btn_register);
        titleText = (TextView) findViewById(R.id.topfunctionbar_tv_title);
        toggleBtnMore = (ToggleButtonEx) findViewById(R.id.topfunctionbar_togglebtnex_more);
        imageBtnFunction = (ImageButton) findViewById(R.id.topfunctionbar_imagebtn_function);
        notificationFrameLayout = (FrameLayout) findViewById(R.id.topfunctionbar_flayout_notification);
        rl_root =(RelativeLayout) findViewById(R.id.rl_root);
    }

    @Override
    protected void initMember() {
        // Assigned before super.initMember, so the listener exists before setBtnOnListener
        // registers it.
        topFunctionBarBtnListener = new TopFunctionBarBtnListener();
        super.initMember();
    }

    @Override
    protected void setBtnOnListener() {
        // The choose-all button gets no listener here; callers reach it through getChooseAll.
        imageBtnBack.setOnClickListener(topFunctionBarBtnListener);
        btnText.setOnClickListener(topFunctionBarBtnListener);
        imageBtnFunction.setOnClickListener(topFunctionBarBtnListener);
        toggleBtnMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The callback is checked on each change, so setResponse may be called after
                // setup.
                if (topUserBarInterface != null)
                    topUserBarInterface.onClickMore(isChecked);
            }
        });
    }


    /**
     * Exposes the child view for direct changes beyond the attribute-driven setup.
     */
    public TextView getTitleView() {
        return titleText;
    }

    public Button getChooseAll(){
        return topfunctionbar_btn_choose_all;
    }

    /**
     * Replaces the title applied from attributes in initWidget.
     */
    public void SetTitle(String strTitle) {
        titleText.setText(strTitle);
    }

    public void hideBtnText() {
        btnText.setVisibility(View.GONE);
    }

    public void setBtnTextString(String text) {
        btnText.setText(text);
    }

    private TopFunctionBarBtnListener topFunctionBarBtnListener;

    class TopFunctionBarBtnListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Without a callback every click is only logged, whatever the button.
            if(topUserBarInterface == null){
                Loge("TopFunctionBar not set response interface");
            }else
            switch (v.getId()) {
                case R.id.topfunctionbar_imagebtn_back:
                    Logd("141117 - topUserBarInterface");
                    topUserBarInterface.onClickBack();
                    break;
                case R.id.topfunctionbar_btn_register:
                    topUserBarInterface.onClickTextBtn();
                    break;
                case R.id.topfunctionbar_imagebtn_function:
                    topUserBarInterface.onClickFunctionBtn();
                    break;
                // Ids other than the three registered buttons are ignored.
                default:
                    break;
            }
        }
    }
}
