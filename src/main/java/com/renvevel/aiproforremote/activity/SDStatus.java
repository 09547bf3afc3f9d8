/*
 * Asks the camera's CGI for its SD status property and shows the value. initOther sends one
 * asynchronous GET. The success handler cuts the value out of the reply text, and the failure
 * handler shows a failure tip. Both write to tv_sdStatus, so findWidget must bind it before
 * initOther runs.
 */
package com.renvevel.aiproforremote.activity;

import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

/**
 * Shows the state of the camera's SD card as the camera reports it. Opened from the settings tab
 * once the camera says a card is in.
 */
public class SDStatus extends BaseActivity implements TopFunctionBarInterface {

	TopFunctionBar topFunctionBar;
	TextView tv_sdStatus;

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_sd_status;
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_sdstatus_topfunctionbar);
		topFunctionBar.setResponse(this);
		tv_sdStatus = (TextView) findViewById(R.id.tv_sdStatus);
	}

	@Override
	protected void initOther() {
		// The query joins the camera's IP, its CGI path and action=get for the property
		// Camera.Menu.SDStatus.
		String url = "http://" + CameraCommand.getCameraIp() + CameraCommand.CGI_PATH
				+ "?action=get&property=Camera.Menu.SDStatus";
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Logd("SDStatus onSuccess:" + response);
				// Splitting on the property name and '=' leaves the value in the second piece: a
				// reply ending "Camera.Menu.SDStatus=NORMAL\n" shows "NORMAL" after trim. A reply
				// without the property gives one piece and the failure tip.
				String[] con = response.split("Camera.Menu.SDStatus=");
				if (con.length < 2) {
					tv_sdStatus.setText(R.string.tip_check_sd_failure);
					return;
				}
				tv_sdStatus.setText(Application.getAppString(R.string.sd_status_label) + con[1].trim());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				// Any failed request, whatever its status code, shows the same tip as a reply that
				// lacks the property.
				tv_sdStatus.setText(R.string.tip_check_sd_failure);
			}
		});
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
