/*
 * Hosts one fragment, index 9 of the fragment manager, in its container under a top function bar
 * that it answers as listener. The back button finishes the activity, while the other bar
 * callbacks and setTitle do nothing.
 */
package com.renvevel.aiproforremote.activity;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.manager.MainFragmentManager;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

public class LoginAct extends BaseActivity implements TopFunctionBarInterface, MainFragmentManagerInterface {

	TopFunctionBar topFunctionBar;
	MainFragmentManager mainFragmentManager;

	@Override
	protected int getContentViewId() {
		return R.layout.act_login;
	}

	@Override
	protected void initMember() {

		// The manager is created before the base hook so initWidget can attach the fragment.
		mainFragmentManager = new MainFragmentManager(this);
		super.initMember();
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_login_topfunctionbar);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		mainFragmentManager.SetFragmentManager(getSupportFragmentManager(), R.id.act_login_fragment_container);
		mainFragmentManager.addFragment(9);
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickTextBtn() {

	}

	@Override
	public void onClickMore(boolean bState) {

	}

	@Override
	public void onClickFunctionBtn() {

	}

}
