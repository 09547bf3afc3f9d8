/*
 * File tab built on MainFragment's setup hooks. findWidget binds the three thumbnails and makes
 * each row open LocalResAct with its type and isUrgent extras, and initWidget titles the top bar.
 * onResume reloads the thumbnails every time the tab comes back.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.util.thumbnail.Thumbnail;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

/**
 * The file tab: the phone's event videos, videos and pictures, each opened in LocalResAct
 * ("type" 2 = videos, 1 = pictures; "isUrgent" 1 = event videos). Each entry shows the newest
 * file of its folder.
 */
public class FileFragment extends MainFragment {

	TopFunctionBar topFunctionBar;
	ImageView iv_event, iv_video, iv_picture;

	/**
	 * The title passed up here is the one initWidget reads back through getmFragmentTitle.
	 */
	public FileFragment() {
		super(Application.getAppString(R.string.local_files));
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_file;
	}

	@Override
	public void findWidget() {
		topFunctionBar = (TopFunctionBar) mView.findViewById(R.id.fragment_file_topfunctionbar);
		iv_event = (ImageView) mView.findViewById(R.id.iv_file_event);
		iv_video = (ImageView) mView.findViewById(R.id.iv_file_video);
		iv_picture = (ImageView) mView.findViewById(R.id.iv_file_picture);
		mView.findViewById(R.id.rl_file_event).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Event videos: type 2, isUrgent 1.
				openLocalRes(2, 1);
			}
		});
		mView.findViewById(R.id.rl_file_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All videos: type 2, isUrgent 0.
				openLocalRes(2, 0);
			}
		});
		mView.findViewById(R.id.rl_file_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pictures: type 1, isUrgent 0.
				openLocalRes(1, 0);
			}
		});
	}

	@Override
	public void initWidget() {
		topFunctionBar.SetTitle(getmFragmentTitle());
		// A main tab has no screen to go back to, so the back button is hidden.
		topFunctionBar.hideBackBtn();
	}

	@Override
	public void onResume() {
		// Runs after onCreateView, so the ImageViews found in findWidget are already set; super
		// also calls showFragment.
		super.onResume();
		// The folders may have changed while another screen was on top.
		Thumbnail.setVideoThumbnail(iv_event, GlobalConstant.getFileDownEmerPath());
		// The video and picture entries read the same download folder, while the event entry reads
		// the emergency folder.
		Thumbnail.setVideoThumbnail(iv_video, GlobalConstant.getFileDownPath());
		Thumbnail.setImageThumbnail(iv_picture, GlobalConstant.getFileDownPath(), getActivity(), 0.1f);
	}

	void openLocalRes(int type, int isUrgent) {
		// The extra names must match the ones LocalResAct reads.
		Intent intent = new Intent(getActivity(), LocalResAct.class);
		intent.putExtra("type", type);
		intent.putExtra("isUrgent", isUrgent);
		startActivity(intent);
	}
}
