/*
 * Shows the media library's picture items in a grid and drives a selection mode on top of them.
 * Taps and long presses go to the adapter, and the select state it returns decides what happens
 * next: the FunctionBar opens, closes or updates its count, the hosting LocalResAct's top bar
 * switches between its choose and cancel texts, or a picture viewer starts. Presses on the
 * FunctionBar come back through onClickBtn. Select-all is handled there, and every other button is
 * handed, with the selected items, to the FileListInterface given to setResponse. Several paths
 * cast the context to LocalResAct and look up its share and delete buttons, so this view must live
 * inside that activity.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.activity.PicturePlayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.FileListInterface;
import com.renvevel.aiproforremote.appinterface.FunctionBarBtnInterface;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.media.AiproMedia;

import java.util.ArrayList;

public class FileListView extends CustomGroupWidget implements FunctionBarBtnInterface {

	public GridView mGridViewPictrue;
	public MediaDisplayAdapter mPictureAdapter;

	public FunctionBar mFunctionBar;

	RelativeLayout mRelativeLayoutRoot;

	PictureOnItemClickListener mPictrueOnItemClickListener;
	String mstrPictureTitle;
	String mstrVideoTitle;

	final static String TAG = "Aipro-FileListView";
	FileListInterface fileListInterface;
	PictureOnLongClickListener mPictureOnLongClickListener;

	boolean mIsDoubleClick;

	public final static int PAGE_VIDEO = 0;
	public final static int PAGE_PICTURE = 1;

	/**
	 * Cast to LocalResAct whenever the share, delete or top-bar controls are changed, so it must
	 * be that activity; initMember reassigns it from getContext().
	 */
	Context mcontext;
	String mCurrentTitle = null;

	ArrayList<AiproMedia> mPictureList;

	boolean mFirstPage = true;
	/**
	 * Set the first time the touch handler enlarges the grid's bottom margin; while true the
	 * handler does nothing, and nothing in this class clears it.
	 */
	public boolean hasChangeMargin = false;

	public FileListView(Context context) {
		super(context);
		mcontext = context;
	}

	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
	}

	/**
	 * Lets the host consume a back press: when the FunctionBar is visible it is hidden, the
	 * selection is cleared and true is returned; otherwise false tells the caller to handle back
	 * itself.
	 */
	public boolean onBack() {
		boolean mBState = false;
		if (mFunctionBar.isShow()) {
			mFunctionBar.hide();
			mPictureAdapter.clearSelect();

			mBState = true;
		}
		return mBState;
	}

	public ArrayList<AiproMedia> getMediaList() {
		return mPictureList;
	}

	/**
	 * Receives FunctionBar presses by button id. When the adapter reports that select-all changed
	 * the selection, the bar's count becomes the adapter's full count, e.g. 12 pictures gives 12.
	 * Any other id is forwarded with the selected items to fileListInterface, which must be set
	 * through setResponse first or this throws NullPointerException.
	 */
	@Override
	public void onClickBtn(int btnIndex) {
		Logd("1492 - btnIndex = " + btnIndex);
		if (btnIndex == FunctionBar.BTN_ALLSELECT) {
			if (mPictureAdapter.setAllSelect()) {
				// 选中全部按钮
				mFunctionBar.setSelectNum(mPictureAdapter.getCount());
			}

		} else {
			fileListInterface.clickFunctionBarItem(btnIndex, mPictureAdapter.getSelectItemList());
		}

	}

	@Override
	public void barHide() {
		mPictureAdapter.clearSelect();
	}

	public ArrayList<AiproMedia> getPictureList() {
		return mPictureList;
	}

	public void addNewFile(String strFilePath) {
		this.mPictureAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initMember() {
		mcontext = this.getContext();
		// Builds the listeners and an adapter over MediaLibrary's picture list; setBtnOnListener
		// attaches the listeners to the grid and initWidget attaches the adapter.
		mPictrueOnItemClickListener = new PictureOnItemClickListener();
		mPictureOnLongClickListener = new PictureOnLongClickListener();
		mPictureList = MediaLibrary.getInstance().getPictureItems();
		mPictureAdapter = new MediaDisplayAdapter(context, mPictureList);
	}

	@Override
	protected void findWidget() {
		mGridViewPictrue = (GridView) findViewById(R.id.filelistview_gridview_pictrue);
		mFunctionBar = (FunctionBar) findViewById(R.id.filelistview_functionbar);
	}

	@Override
	protected void setBtnOnListener() {
		mGridViewPictrue.setOnItemLongClickListener(mPictureOnLongClickListener);
		mGridViewPictrue.setOnItemClickListener(mPictrueOnItemClickListener);

		// Routes FunctionBar button clicks back to onClickBtn.
		mFunctionBar.setBtnResponse(this);
	}

	public void UpdateAdapter(int page) {
		mPictureAdapter.notifyDataSetChanged();
	}

	public void UpdateAdapter() {
		mPictureAdapter.notifyDataSetChanged();

	}

	// 只使用第一个按钮属性
	public void setFunction(FunctionBar.FunctionBtnProperty[] functionBtnPropertyArray) {
		// Only the first property becomes a delete button via addDelBtn; an empty array adds
		// nothing.
		FunctionBar.FunctionBtnProperty functionBtnProperty = null;

		if (0 < functionBtnPropertyArray.length) {
			functionBtnProperty = functionBtnPropertyArray[0];

			mFunctionBar.addDelBtn(functionBtnProperty.btnresID, functionBtnProperty.btnIsSingle);
		}

	}

	public void initProperty() {

		// One delete button that is not single-select, so FunctionBar.setSelectNum never disables
		// it.
		FunctionBar.FunctionBtnProperty[] functionBtnPropertyArray = { new FunctionBar.FunctionBtnProperty(R.drawable.selector_devicefunctionbar_imagebtn_delete, false) };

		setFunction(functionBtnPropertyArray);

	}

	public void setAdapter(Context context) {
		mPictureAdapter = new MediaDisplayAdapter(context, mPictureList);
	}

	public void setResponse(FileListInterface fileListInterface) {
		this.fileListInterface = fileListInterface;
	}

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getViewsId() {
		return R.layout.filelist_view;
	}

	@Override
	protected void initWidget() {
		Logd("141122 - initOther - mPictureAdapter.length = " + mPictureAdapter.getCount());
		mGridViewPictrue.setAdapter(mPictureAdapter);

		initProperty();
		// On drag moves, the first time the last cell is on screen while the FunctionBar is
		// visible, the grid gets a 10 px top and 400 px bottom margin so its last rows can scroll
		// clear of the bar. Returning false leaves the gesture to the GridView, so scrolling goes
		// on.
		mGridViewPictrue.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// 滚动到底部且功能条显示时，给列表留出底部边距
					if (!hasChangeMargin) {
						if (mGridViewPictrue.getLastVisiblePosition() == mGridViewPictrue.getCount() - 1) {
							if (mFunctionBar.getVisibility() == View.VISIBLE) {
								Log.d("scroll view", "change!!");
								// These fill-parent params replace whatever the layout file gave
								// the grid, dropping any RelativeLayout rules it had.
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
								lp.setMargins(0, 10, 0, 400);
								mGridViewPictrue.setLayoutParams(lp);
								hasChangeMargin = true;

							}
						}
					}
					break;
				}
				return false;
			}
		});
		// The superclass step runs only after the adapter, the delete button and the touch handler
		// are in place.
		super.initWidget();
	}

	// 判断到底能否操作
	public void checkBtnStatus() {
		// Share is enabled only for 1 to 9 selected items and delete for 1 or more; e.g. 10
		// selected disables share but enables delete, and 0 disables both. Disabled buttons also
		// get the _sel background.
		if (mPictureAdapter.getSelectItemNum() > 9 || mPictureAdapter.getSelectItemNum() < 1) {
			((LocalResAct) mcontext).findViewById(R.id.bt_share).setBackgroundResource(R.drawable.share_sel);
			((LocalResAct) mcontext).findViewById(R.id.bt_share).setEnabled(false);
		} else {
			((LocalResAct) mcontext).findViewById(R.id.bt_share).setBackgroundResource(R.drawable.share);
			((LocalResAct) mcontext).findViewById(R.id.bt_share).setEnabled(true);
		}
		if (mPictureAdapter.getSelectItemNum() < 1) {
			((LocalResAct) mcontext).findViewById(R.id.bt_del).setBackgroundResource(R.drawable.del_sel);
			((LocalResAct) mcontext).findViewById(R.id.bt_del).setEnabled(false);
		} else {
			((LocalResAct) mcontext).findViewById(R.id.bt_del).setBackgroundResource(R.drawable.del);
			((LocalResAct) mcontext).findViewById(R.id.bt_del).setEnabled(true);
		}
	}

	/**
	 * Long press: the adapter decides the new select state. Returning true consumes the press, so
	 * the grid does not also deliver an item click.
	 */
	class PictureOnLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			switch (mPictureAdapter.onItemLongClick(view, position)) {
			case SELECT_STATE_CLOSE:
				// 关闭按钮栏
				mFunctionBar.hide();
				((LocalResAct) mcontext).topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));
				break;

			case SELECT_STATE_ON:
				// 更新选中的总数
				mFunctionBar.setSelectNum(mPictureAdapter.getSelectItemNum());
				((LocalResAct) mcontext).topFunctionBar.setBtnTextString(Application.getAppString(R.string.cancel2));
				break;

			// Entering selection mode: show() receives the adapter's item count, then the bar's
			// single-select buttons are set from the current selected count.
			case SELECT_STATE_OPEN:
				// 打开按钮栏
				mFunctionBar.show(mPictureAdapter.getCount());
				mFunctionBar.setSelectNum(mPictureAdapter.getSelectItemNum());
				((LocalResAct) mcontext).topFunctionBar.setBtnTextString(Application.getAppString(R.string.cancel2));
				break;
			}
			return true;
		}
	}

	class PictureOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The adapter interprets the tap and returns a select state: CLOSE and ON update both
			// bars as the long-press listener does, OFF opens the viewer. The share and delete
			// rules of checkBtnStatus are then applied after every tap.
			switch (mPictureAdapter.onItemClick(view, position)) {
			case SELECT_STATE_CLOSE:
				// 关闭按钮栏
				mFunctionBar.hide();

				((LocalResAct) mcontext).topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));
				break;

			case SELECT_STATE_ON:
				// 更新选中的总数
				mFunctionBar.setSelectNum(mPictureAdapter.getSelectItemNum());
				((LocalResAct) mcontext).topFunctionBar.setBtnTextString(Application.getAppString(R.string.cancel2));
				break;

			case SELECT_STATE_OFF:
				// 查看大图

				Intent mIntent = new Intent(context, PicturePlayerAct.class);
				// NEW_TASK lets startActivity work even when context is not an Activity.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// 传递被选中的图片位置
				mIntent.putExtra("PicIndexInList", position);

				context.startActivity(mIntent);
				break;
			}

			// 判断到底能否操作
			if (mPictureAdapter.getSelectItemNum() > 9 || mPictureAdapter.getSelectItemNum() < 1) {
				((LocalResAct) mcontext).findViewById(R.id.bt_share).setBackgroundResource(R.drawable.share_sel);
				((LocalResAct) mcontext).findViewById(R.id.bt_share).setEnabled(false);
			} else {
				((LocalResAct) mcontext).findViewById(R.id.bt_share).setBackgroundResource(R.drawable.share);
				((LocalResAct) mcontext).findViewById(R.id.bt_share).setEnabled(true);
			}
			if (mPictureAdapter.getSelectItemNum() < 1) {
				((LocalResAct) mcontext).findViewById(R.id.bt_del).setBackgroundResource(R.drawable.del_sel);
				((LocalResAct) mcontext).findViewById(R.id.bt_del).setEnabled(false);
			} else {
				((LocalResAct) mcontext).findViewById(R.id.bt_del).setBackgroundResource(R.drawable.del);
				((LocalResAct) mcontext).findViewById(R.id.bt_del).setEnabled(true);
			}
			Logd("XJQ 点击了图片");
		}
	}

}
