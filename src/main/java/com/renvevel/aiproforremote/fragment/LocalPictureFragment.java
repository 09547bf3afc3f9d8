package com.renvevel.aiproforremote.fragment;

import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.FileListInterface;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.widget.FileListView;
import com.renvevel.aiproforremote.widget.FunctionBar;

import java.util.List;

/**
 * The phone's pictures (LocalResAct with "type" 1): a FileListView over MediaLibrary's pictures.
 * LocalResAct drives selection, delete and share through the public fileListView.
 */
public class LocalPictureFragment extends MainFragment implements FileListInterface {

	public FileListView fileListView;

	public LocalPictureFragment() {
		super(Application.getAppString(R.string.album_photo));
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_local_picture;
	}

	@Override
	public void findWidget() {
		fileListView = (FileListView) mView.findViewById(R.id.fragment_local_picture_filelistview);
		fileListView.setResponse(this);
	}

	/**
	 * The file list's function bar (opened by a long press) has one button, delete (slot 0, see
	 * FileListView.initProperty): the selected pictures are deleted and the bar closes.
	 */
	@Override
	public void clickFunctionBarItem(int btnIndex, List<Integer> selectedPositions) {
		if (btnIndex != FunctionBar.BTNNUM0) {
			return;
		}
		MediaLibrary.getInstance().deleteMediaList(selectedPositions);
		fileListView.mPictureAdapter.clearSelect();
		fileListView.mFunctionBar.hide();
		((LocalResAct) getActivity()).topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));
		fileListView.checkBtnStatus();
	}
}
