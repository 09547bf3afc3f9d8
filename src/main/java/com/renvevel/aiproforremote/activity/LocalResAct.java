/*
 * Shows locally stored pictures or videos, chosen by the "type" intent extra (1 or absent for
 * pictures, any other value for videos), inside a fragment container under a top function bar. The
 * BaseActivity hooks run in order: initMember builds the fragment manager and bar animations,
 * findWidget binds views and the choose-all listener, and initWidget attaches the fragment. Every
 * selection action reaches into the current fragment's adapter, casting mCurrentFragment to the
 * picture or video fragment that matches "type". Delete and share buttons in the bottom bar are
 * enabled or disabled from the adapter's selection count after each change.
 */
package com.renvevel.aiproforremote.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.fragment.LocalPictureFragment;
import com.renvevel.aiproforremote.fragment.LocalVedioFragment;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.MainFragmentManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.FileListView;
import com.renvevel.aiproforremote.widget.MediaDisplayAdapter;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

import java.util.ArrayList;

public class LocalResAct extends BaseActivity implements TopFunctionBarInterface, MainFragmentManagerInterface {
	public TopFunctionBar topFunctionBar;
	RelativeLayout rl_functionBar;
	MainFragmentManager mainFragmentManager;
	Animation mShowAction, mHiddenAction;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_localres;
	}

	@Override
	protected void initMember() {

		// The manager and both animations are assigned before the base hook runs, so they exist by
		// the time findWidget and initWidget use them.
		mainFragmentManager = new MainFragmentManager(this);
		mShowAction = AnimationUtils.loadAnimation(this, R.anim.activity_open_enter);
		mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.activity_close_out);
		super.initMember();
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_res_topfunctionbar);
		// Choose-all applies to whichever media type is shown and then recomputes the delete and
		// share button states from the new selection.
		topFunctionBar.getChooseAll().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// type 1: pictures, otherwise videos
				if (getIntent().getIntExtra("type", 1) == 1) {
					LocalPictureFragment myPictureFragment = (LocalPictureFragment) mainFragmentManager.mCurrentFragment;

					MediaDisplayAdapter mPictureAdapter = myPictureFragment.fileListView.mPictureAdapter;
					if (!mPictureAdapter.setAllSelect()) {

					}
					// Pictures can be shared in batches of one to nine; for example, selecting all
					// of 12 pictures leaves share disabled but delete enabled.
					if (mPictureAdapter.getSelectItemNum() <= 9 && mPictureAdapter.getSelectItemNum() >= 1) {
						findViewById(R.id.bt_share).setBackgroundResource(R.drawable.share);
						findViewById(R.id.bt_share).setEnabled(true);
					} else {
						findViewById(R.id.bt_share).setBackgroundResource(R.drawable.share_sel);
						findViewById(R.id.bt_share).setEnabled(false);
					}

					if (mPictureAdapter.getSelectItemNum() < 1) {
						findViewById(R.id.bt_del).setBackgroundResource(R.drawable.del_sel);
						findViewById(R.id.bt_del).setEnabled(false);
					} else {
						findViewById(R.id.bt_del).setBackgroundResource(R.drawable.del);
						findViewById(R.id.bt_del).setEnabled(true);
					}
				} else {
					LocalVedioFragment myVedioFragment = (LocalVedioFragment) mainFragmentManager.mCurrentFragment;

					LocalVedioFragment.ChildAdapter adapter = myVedioFragment.adapter;
					boolean isSelect = adapter.selectAllBoolean;
					int mCount = adapter.getCount();

					// Each click flips select-all: turning it on adds every item name not already
					// selected, and turning it off empties the selection.
					adapter.selectAllBoolean = !isSelect;
					if (adapter.selectAllBoolean) {
						for (int i = 0; i < mCount; i++) {
							String name = adapter.getItem(i);
							if (!adapter.SelectItem.contains(name))
								adapter.SelectItem.add(name);
						}
						adapter.notifyDataSetChanged();
					} else {
						adapter.SelectItem.clear();
						adapter.notifyDataSetChanged();
					}

					// Video sharing takes only the first selected entry, so share is enabled for
					// exactly one video; select-all over 3 videos disables it.
					if (adapter.SelectItem.size() == 1) {
						findViewById(R.id.bt_share).setBackgroundResource(R.drawable.share);
						findViewById(R.id.bt_share).setEnabled(true);
					} else {
						findViewById(R.id.bt_share).setBackgroundResource(R.drawable.share_sel);
						findViewById(R.id.bt_share).setEnabled(false);
					}

					if (adapter.SelectItem.size() < 1) {
						findViewById(R.id.bt_del).setBackgroundResource(R.drawable.del_sel);
						findViewById(R.id.bt_del).setEnabled(false);
					} else {
						findViewById(R.id.bt_del).setBackgroundResource(R.drawable.del);
						findViewById(R.id.bt_del).setEnabled(true);
					}
				}

			}
		});

		rl_functionBar = (RelativeLayout) findViewById(R.id.preview_functionBar);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		// The bar also shows the function image (LinkAct), and then it leaves the text button's
		// label unset, so the label is set here.
		topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));

		mainFragmentManager.SetFragmentManager(getSupportFragmentManager(), R.id.act_res_fragment_container);
		// Types other than 1 and 2 attach no fragment, which leaves mCurrentFragment unset for the
		// casts in the click handlers.
		switch (getIntent().getIntExtra("type", 1)) {
		case 1:
			mainFragmentManager.addFragment(5);
			break;
		case 2:
			mainFragmentManager.addFragment(4);
			break;
		default:
			break;
		}

	}

	/**
	 * Pictures are deleted only after a confirm dialog, while videos are handed to the video
	 * fragment's own delete handler.
	 */
	public void clickDel(View v) {
		if (getIntent().getIntExtra("type", 1) == 1) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(Application.getAppString(R.string.del)).setMessage(Application.getAppString(R.string.tip_sure_del))
					.setPositiveButton(Application.getAppString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LocalPictureFragment myPictureFragment = (LocalPictureFragment) mainFragmentManager.mCurrentFragment;
							FileListView fileListView = myPictureFragment.fileListView;
							// Deletion uses the adapter's selected list and must happen before
							// clearSelect, which empties that list.
							MediaLibrary.getInstance().deleteMediaList(fileListView.mPictureAdapter.getSelectItemList());
							fileListView.mPictureAdapter.clearSelect();
							// After deleting, the adapter stays in selection mode so the user can
							// keep choosing, and checkBtnStatus refreshes the buttons for the now
							// empty selection.
							fileListView.mPictureAdapter.mIsOptionState = true;
							fileListView.checkBtnStatus();
						}
					}).setNegativeButton(Application.getAppString(R.string.cancel2), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		} else {
			LocalVedioFragment myVedioFragment = (LocalVedioFragment) mainFragmentManager.mCurrentFragment;
			myVedioFragment.clickDel(null);
		}

	}

	@Override
	protected void initOther() {

		super.initOther();
	}

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	public void setTitle(String title) {
		// An "isUrgent" extra of 1 replaces any title given with the event string.
		if (getIntent().getIntExtra("isUrgent", 0) == 1) {
			topFunctionBar.SetTitle(Application.getAppString(R.string.event));
		} else {
			topFunctionBar.SetTitle(title);
		}

	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickTextBtn() {
		findViewById(R.id.ll_share).setVisibility(View.VISIBLE);
		findViewById(R.id.bt_del).setBackgroundResource(R.drawable.del_sel);
		findViewById(R.id.bt_del).setEnabled(false);
		findViewById(R.id.bt_share).setBackgroundResource(R.drawable.share_sel);
		findViewById(R.id.bt_share).setEnabled(false);
		if (getIntent().getIntExtra("type", 1) == 1) {
			LocalPictureFragment myPictureFragment = (LocalPictureFragment) mainFragmentManager.mCurrentFragment;
			FileListView fileListView = myPictureFragment.fileListView;
			MediaDisplayAdapter adapter = fileListView.mPictureAdapter;

			// For pictures the mode is held in the adapter's mIsOptionState flag, and leaving the
			// mode clears the selection so it does not return on the next entry.
			if (!adapter.mIsOptionState) {
				rl_functionBar.setVisibility(View.VISIBLE);

				topFunctionBar.setBtnTextString(Application.getAppString(R.string.cancel2));
				topFunctionBar.getChooseAll().setVisibility(View.VISIBLE);
				adapter.mIsOptionState = true;

			} else {
				adapter.clearSelect();

				rl_functionBar.setVisibility(View.GONE);

				topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));
				topFunctionBar.getChooseAll().setVisibility(View.GONE);
				adapter.mIsOptionState = false;

			}

		} else {
			LocalVedioFragment myVedioFragment = (LocalVedioFragment) mainFragmentManager.mCurrentFragment;
			LocalVedioFragment.ChildAdapter adapter = myVedioFragment.adapter;
			// For videos the mode is the adapter's showCheckBox flag, and invalidating the data
			// set redraws the rows with or without check boxes.
			adapter.showCheckBox = !adapter.showCheckBox;
			adapter.notifyDataSetInvalidated();

			if (adapter.showCheckBox) {

				// Only the video path animates the bottom bar in and out; the picture path just
				// changes its visibility.
				rl_functionBar.startAnimation(mShowAction);
				rl_functionBar.setVisibility(View.VISIBLE);

				topFunctionBar.setBtnTextString(Application.getAppString(R.string.cancel2));
				topFunctionBar.getChooseAll().setVisibility(View.VISIBLE);

			} else {

				rl_functionBar.startAnimation(mHiddenAction);
				rl_functionBar.setVisibility(View.GONE);

				topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));
				topFunctionBar.getChooseAll().setVisibility(View.GONE);
				// The video selection is cleared only on leaving the mode, select-all with it.
				adapter.SelectItem.clear();
				adapter.selectAllBoolean = false;
			}
		}

	}

	@Override
	public void onClickMore(boolean bState) {

	}

	@Override
	public void onClickFunctionBtn() {
		// The function button opens LinkAct.
		Intent int_CallConnectAct = new Intent(this, LinkAct.class);
		startActivity(int_CallConnectAct);
	}

	/**
	 * Shares the current selection with a network check: with no DVR link and a network the items
	 * go to the share utility, with neither an error toast appears, and with a DVR link a
	 * different toast appears; the button is disabled during the attempt and re-enabled in each
	 * branch.
	 */
	public void clickShared(View view) {

		if (getIntent().getIntExtra("type", 1) == 1) {
			LocalPictureFragment myPictureFragment = (LocalPictureFragment) mainFragmentManager.mCurrentFragment;
			FileListView fileListView = myPictureFragment.fileListView;
			ArrayList<String> selectItem = new ArrayList<>();
			// Selected pictures are stored by list position, so each position i found in the
			// selection is turned into that item's file location.
			for (int i = 0; i < fileListView.getMediaList().size(); i++) {
				if (fileListView.mPictureAdapter.getSelectItemList().contains(i)) {
					selectItem.add(fileListView.getMediaList().get(i).getLocation());
				}

			}
			if (selectItem.size() > 0) {
				Logd("XKT : LocalResAct clickShared selectItem : " + selectItem.toString());
				view.setEnabled(false);
				if (!UtilAssist.isConnectedDVR(LocalResAct.this) && UtilAssist.isNetworkAvailable(LocalResAct.this)) {
					ShareSdkUtils shareUtils = new ShareSdkUtils(LocalResAct.this);
					shareUtils.doShareImageMul(selectItem);
					view.setEnabled(true);
				} else if (!UtilAssist.isConnectedDVR(LocalResAct.this) && !UtilAssist.isNetworkAvailable(LocalResAct.this)) {
					Application.showToast(Application.getAppString(R.string.tip_net_error));
					view.setEnabled(true);
				} else {
					Application.showToast(Application.getAppString(R.string.tip_net_change));
					view.setEnabled(true);
				}
			} else {
				// An empty selection shares nothing and leaves the button enabled.
				Logd("XKT : LocalResAct clickShared selectItem = null");
			}
		} else {

			view.setEnabled(false);
			if (!UtilAssist.isConnectedDVR(this) && UtilAssist.isNetworkAvailable(this)) {
				LocalVedioFragment myVedioFragment = (LocalVedioFragment) mainFragmentManager.mCurrentFragment;
				LocalVedioFragment.ChildAdapter adapter = myVedioFragment.adapter;
				ShareSdkUtils shareUtils = new ShareSdkUtils(this);
				shareUtils.toShareVideo(Application.getAppString(R.string.app_name), adapter.SelectItem.get(0));
				view.setEnabled(true);
			} else if (!UtilAssist.isConnectedDVR(this) && !UtilAssist.isNetworkAvailable(this)) {
				Application.showToast(Application.getAppString(R.string.tip_net_error));
				view.setEnabled(true);
			} else {
				Application.showToast(Application.getAppString(R.string.tip_net_change));
				view.setEnabled(true);
			}
		}
	}

}
