package com.renvevel.aiproforcloud.aiprohttpResponseHandler;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Reply handler of the account requests: the body of a reply goes to registerObject, a failed
 * request to onFailure(String), which tells the user the network request failed.
 */
public abstract class RegisterResponseHandler extends TextHttpResponseHandler {

	public abstract void registerObject(String body);

	public void onFailure(String strFail) {
		Application.showToast(R.string.tip_net_error);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		registerObject(responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(responseString);
	}
}
