/*
 * Changes the user's password. save first validates the two new-password fields and then sends the
 * old and new passwords through AiproInternet.userChangePassword. When the reply parsed as
 * NormalReturn reports success, the new password is also stored through SharedPreferenceManager.
 * Otherwise, the server's error message is shown, or on HTTP failure the raw response text.
 */
package com.renvevel.aiproforremote.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvevel.aiproforcloud.httpreturn.NormalReturn;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.GsonDeal;
import com.renvevel.aiproforremote.function.SharedPreferenceManager;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ChangePwd extends BaseActivity implements TopFunctionBarInterface
{

	Button bt_save;
	EditText et_newPwd2;
	EditText et_newPwd1;
	EditText et_oldPwd1;
	TopFunctionBar topFunctionBar;
	
	public static final int PASSWORD_MIN_LENGTH = 6;
	public static final int PASSWORD_MAX_LENGHT = 18;

	@Override
	protected void initMember()
	{

	}

	@Override
	protected void findWidget()
	{
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_main_topfunctionbar);
		topFunctionBar.setResponse(this);
		bt_save = (Button) findViewById(R.id.bt_save);
		et_newPwd2 = (EditText) findViewById(R.id.et_newPwd2);
		et_newPwd1 = (EditText) findViewById(R.id.et_newPwd1);
		et_oldPwd1 = (EditText) findViewById(R.id.et_oldPwd1);
		
	}
	
	/**
	 * Shows a toast and returns false on the first failed rule. Length is checked first, with the
	 * range 6 to 18 inclusive, so 5 characters fails, 18 passes and 19 fails. Only then must the
	 * confirmation equal the password exactly.
	 */
	boolean checkUserAndPassword(String strPassword, String strPasswordAffirm)
	{
		boolean bCheck = false;
		
		// check password length
		if(strPassword.length() < PASSWORD_MIN_LENGTH || strPassword.length() > PASSWORD_MAX_LENGHT)
		{
			Application.showToast(R.string.dialog_tip_passwordlengtherror);
			return bCheck;
		}
	
		// check if same
		if(!strPasswordAffirm.equals(strPassword))
		{
			Application.showToast(R.string.dialog_tip_passwordifdiffrent);
			return bCheck;
		}
			
	    bCheck = true;
	
		return bCheck;
	}


	@Override
	protected int getContentViewId()
	{
		return R.layout.act_change_pwd;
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
	
	
	/**
	 * The View parameter matches the click-handler signature; the body reads only the three text
	 * fields.
	 */
	public void save(View v)
	{
		if(checkUserAndPassword(et_newPwd1.getText().toString(),et_newPwd2.getText().toString()))
		{
			AiproInternet.userChangePassword(et_oldPwd1.getText().toString(), et_newPwd1.getText().toString(), new TextHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString)
				{
					Logd("onSuccess:"+ responseString);
					NormalReturn normalReturn = (NormalReturn) GsonDeal.jsonObjectFromString(responseString, NormalReturn.class);
				
					if(normalReturn.isSuccess())
					{
						// The field is read again when the reply arrives rather than reusing the
						// value sent, so the stored password is whatever the field holds at that
						// moment.
						SharedPreferenceManager.getInstance().setUserPassword(et_newPwd1.getText().toString());
						Application.showToast("修改成功！");
					}
					else{
						Application.showToast(normalReturn.getErrorMessage());
					}
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					Logd("onFailure:"+ responseString);
					Application.showToast("修改失败："+responseString);
				}
			});
		}
	}

	@Override
	public Object getClassInstance()
	{
		return this;
	}

}
