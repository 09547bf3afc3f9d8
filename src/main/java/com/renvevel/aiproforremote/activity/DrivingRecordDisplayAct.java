/*
 * Shows the driving-record screen: it loads its layout, binds the top bar and registers itself as
 * the bar's handler, so back closes the activity while the text, more and function buttons do
 * nothing.
 */
package com.renvevel.aiproforremote.activity;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

/**
 * 展示行记录
 */
public class DrivingRecordDisplayAct extends BaseActivity implements TopFunctionBarInterface 
{
	TopFunctionBar topFunctionBar;
	
	
	@Override
	public Object getClassInstance() 
	{
		return this;
	}
	
	
	
	@Override
	protected int getContentViewId() 
	{
		return R.layout.act_driving_record_display;
	}
	
	
	
	@Override
	protected void initMember() 
	{
		super.initMember();
	}




	@Override
	protected void findWidget() 
	{
		topFunctionBar=(TopFunctionBar) findViewById(R.id.act_driving_record_display_topfunctionbar);
		super.findWidget();
	}

	
	
	@Override
	protected void initWidget() 
	{
		// Relies on findWidget having bound topFunctionBar first.
		topFunctionBar.setResponse(this);
		super.initWidget();
	}
	
	
	
	@Override
	public void onClickBack() 
	{
		finish();
	}
	
	

	@Override
	public void onClickTextBtn() 
	{

	}

	
	
	@Override
	public void onClickMore(boolean bState) 
	{

	}

	
	
	@Override
	public void onClickFunctionBtn() 
	{

	}

}
