/*
 * Loads the cloud shop page into a WebView under a top bar whose back button closes the screen.
 * initWidget uses both views that findWidget binds, so it must run after findWidget.
 */
package com.renvevel.aiproforremote.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

/**
 * The cloud service's shop page. Links open inside the page; back leaves the shop.
 */
public class ShopAct extends BaseActivity implements TopFunctionBarInterface {
	TopFunctionBar topFunctionBar;
	WebView wv_shop;

	@Override
	protected int getContentViewId() {
		return R.layout.act_shop;
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_main_topfunctionbar);
		wv_shop = (WebView) findViewById(R.id.wv_shop);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		// With a plain WebViewClient set, clicked links load inside this WebView instead of being
		// handed to a browser app.
		wv_shop.setWebViewClient(new WebViewClient());
		wv_shop.loadUrl(AiproInternet.getShopUrl());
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
