/*
 * Fills the account screen from data the app already holds: the text fields from UserInfoRecord's
 * AccountInfo and the avatar from ThumbnailCache. No request is made here. All of it is set once
 * in initWidget, so details changed elsewhere appear only when the screen is opened again. The
 * button opens ChangePwd.
 */
package com.renvevel.aiproforremote.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevel.aiproforcloud.jsonobject.AccountInfo;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.widget.RoundAngleImageView;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

/**
 * The logged-in cloud account (from UserInfoRecord) and the way to change its password.
 */
public class UserBasicInfoAct extends BaseActivity implements TopFunctionBarInterface {
	TopFunctionBar topFunctionBar;
	RoundAngleImageView iv_userImage;
	TextView tv_account, tv_userName, tv_phone, tv_email;
	Button bt_changePwd;

	@Override
	protected int getContentViewId() {
		return R.layout.act_user_basic_info;
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_main_topfunctionbar);
		iv_userImage = (RoundAngleImageView) findViewById(R.id.iv_userImage);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		bt_changePwd = (Button) findViewById(R.id.bt_changePwd);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		bt_changePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished when ChangePwd opens, so back from ChangePwd returns
				// here.
				startActivity(new Intent(UserBasicInfoAct.this, ChangePwd.class));
			}
		});
		AccountInfo account = UserInfoRecord.getInstance().getAccountInfo();
		// With no stored account, for example before login, the four text fields keep what the
		// layout gives them.
		if (account != null) {
			tv_account.setText(account.getAccount());
			tv_userName.setText(account.getUserName());
			tv_phone.setText(account.getPhone());
			tv_email.setText(account.getEmail());
		}
		// The photo the Mine tab has loaded, if any.
		Bitmap photo = ThumbnailCache.getInstance().getThumbFromCache(
				"head_image_" + UserInfoRecord.getInstance().getLoginUserId());
		// The cache key is "head_image_" plus the login user id, for example "head_image_42" for
		// user 42. A cache miss leaves the layout's default image in place.
		if (photo != null) {
			iv_userImage.setImageBitmap(photo);
		}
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
