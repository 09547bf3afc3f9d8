/*
 * Builds the about screen: it shows the app name with its version, appends a player version
 * derived from Application.moboplayerVersion, and asks the camera for its firmware version over
 * HTTP. The reply is handled in the asynchronous callback, which stores the parsed value in
 * Application.FwVer before showing it; a failed request leaves the firmware field as laid out. The
 * top bar's back action closes the activity.
 */
package com.renvevel.aiproforremote.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

public class AboutAct extends Activity implements TopFunctionBarInterface
{
	
	TextView tv_version;
	TextView tv_playerVersion;
	TextView tv_FwVer;
	TopFunctionBar topFunctionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_main_topfunctionbar);
		topFunctionBar.setResponse(this);
	
		
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_playerVersion = (TextView) findViewById(R.id.tv_playerVersion);
		
		tv_FwVer = (TextView) findViewById(R.id.tv_FwVer);
		
		
		String appVersion = getResources().getString(R.string.app_name) + "  " + UtilAssist.getVersion();
      try{
  		
      
		
		// The substring runs from index 2 to the last space, and dashes become dots. For example,
		// "v 1-2-3 build" gives "1.2.3". Any exception, such as one from a value with no space, is
		// caught and the append is skipped.
		tv_playerVersion.append("V 15.12.29." +
						Application.moboplayerVersion.substring(2,Application.moboplayerVersion.lastIndexOf(" "))
						.replace("-", "."));
      }catch(Exception e){}
		
		
		tv_version.setText(appVersion);
		
		// The camera address comes from CameraCommand, and appending a property name to this
		// prefix queries that single menu property.
		String url_begin= new String("http://"+ CameraCommand.getCameraIp()+
				"/cgi-bin/Config.cgi?action=get&property=Camera.Menu.");
		
		String _url =url_begin+"FWversion";
		

		
		AiproInternet.AsyncHttpGet(_url,new TextHttpResponseHandler()
		{

	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers,
	    				String responseString)
	    		{
	    			
	    			if (responseString == null || responseString.isEmpty())
	    			{
	    				return;
	    			}
	    			// con[1] is the text after the first marker, up to any second one. A reply
	    			// without the marker splits into one element and is ignored.
	    			String[] con = responseString.split("Camera.Menu.FWversion=");
	    			if (con.length < 2)
	    			{
	    				return;
	    			}
	    			  Application.FwVer = new String(con[1]);
	    			tv_FwVer.setText(Application.getAppString(R.string.Firmware_version)+Application.FwVer);
	   
	    		}

	    		@Override
	    		public void onFailure(int statusCode, Header[] headers,
	    				String responseString, Throwable throwable)
	    		{

	    		}
		});
		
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
	public void onClickMore(boolean isOpen)
	{

	}

	@Override
	public void onClickFunctionBtn()
	{

	}

}
