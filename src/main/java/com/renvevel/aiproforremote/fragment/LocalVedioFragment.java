/*
 * Lists local MP4 videos in a grid with thumbnails and lets the user select, delete, upload, share
 * or play them. The file paths live in listData, which is both the adapter's backing list and the
 * playlist handed to the player. The current selection lives in adapter.SelectItem, keyed by full
 * path, and every button reads it. Thumbnails come from ThumbnailCache when present; otherwise a
 * worker thread extracts one, caches it, and posts it through handler, which draws it into the row
 * if that row is still on screen. Deleting removes the matching Collect row, the file and the list
 * entry, then refreshes the grid and the host activity's buttons.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.util.thumbnail.Thumbnail;
import com.renvevel.aiproforremote.widget.CustomDialog;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVedioFragment extends MainFragment {
	/**
	 * The database, session and DAO are opened in initMember; collectDao is the only one used
	 * afterwards, by removeCollectDb.
	 */
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private CollectDao collectDao;
	/**
	 * Filled by initOther and passed by reference to the ArrayAdapter, so removing a path here and
	 * calling notifyDataSetChanged drops that cell from the grid.
	 */
	ArrayList<String> listData;
	public GridView fileListView;
	public ChildAdapter adapter;
	public Button bt_upload,bt_del,bt_share,bt_selectAll;
	private ThumbnailCache thumbnailCache;
	public static final int FUNCTION_SHARED = 0;// 分享的入口
	public static final int FUNCTION_INFO = 1;// 查看信息的入口
	public static final int FUNCTION_DELETE = 2;// 删除的入口

	private int showCollect = 0;
	public LinearLayout rl_functionBar;
	/**
	 * Guards the one-off margin change in the grid's touch listener; nothing here resets it, so
	 * the margin is applied at most once per fragment instance.
	 */
	public boolean hasChangeMargin = false;

	public LocalVedioFragment() {
		super(Application.getAppString(R.string.video));
	}

	@Override
	public void Logd(String msg) {
		Application.Logd(getClass().getCanonicalName(), msg);
	}

	/**
	 * Needs adapter, which is created in initOther; an empty selection only shows a toast,
	 * otherwise deletion waits for the confirm dialog.
	 */
	public void clickDel(View v) {
		if (adapter.SelectItem.size() < 1) {
			Application.showToast(Application.getAppString(R.string.tip_chose_file));
		} else {
			createBuilder();
		}

	}

	/**
	 * Collect rows are keyed by the last path segment as the adapters insert it, e.g. "/x/abc.mp4"
	 * gives "abc.mp4". Only the first matching row is deleted, and errors are printed and swallowed.
	 */
	public void removeCollectDb(String fileName, int type) {

		try {
			String s = fileName.substring(fileName.lastIndexOf("/") + 1,
					fileName.length());
			BaseApplication.Logd("yzy", "-------fileName disCollect " + s);
			Collect collect = new Collect(null, s, type);
			QueryBuilder<Collect> querybuilder = collectDao.queryBuilder()
					.where(CollectDao.Properties.Name.eq(s));
			if (querybuilder.count() > 0) {
				collectDao.delete(querybuilder.list().get(0));
			} else {
				BaseApplication.Logd("yzy", "-----delete failture------");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseApplication.Logd("yzy", "-----removeCollectDb failture------");
	}

	/**
	 * Nothing is deleted until the positive button is pressed; cancel only dismisses the dialog.
	 */
	public void createBuilder() {
		CustomDialog.Builder bulider = new CustomDialog.Builder(getActivity());
		bulider.setTitle(Application.getAppString(R.string.del))
				.setMessage(Application.getAppString(R.string.tip_sure_del))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(Application.getAppString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Each selected path first loses its Collect row (type 0), then
								// its file; the path leaves listData only if File.delete returned
								// true, so a file that could not be deleted stays visible.
								for (String filename : adapter.SelectItem) {
									removeCollectDb(filename, 0);
									File file = new File(filename);
									if (file.delete()) {
										listData.remove(filename);
									}

								}
								// The selection is cleared even for files that failed to delete,
								// and checkBtnStatus then disables delete and share because the
								// size is 0.
								adapter.SelectItem.clear();
								adapter.notifyDataSetChanged();
								dialog.dismiss();
								checkBtnStatus();
							}
						})
				.setNegativeButton(Application.getAppString(R.string.cancel2),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Upload goes ahead only when exactly one item is selected; 0 or 2 or more selections just
	 * show a toast.
	 */
	public void clickUpload(View v) {
		if (adapter.SelectItem.size() < 1) {
			Application.showToast("请选择文件！");
		} else if (adapter.SelectItem.size() > 1) {
			Application.showToast("最多只能选择一个视频");
		} else {
			RemoteManager.getInstance().uploadFile(adapter.SelectItem, "", "",
					3, getActivity(), true);
		}
	}

	@Override
	public void initMember() {
		// Opens the SQLite database named "db" through the DAO helper; getWritableDatabase may
		// create or upgrade it on first use.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
				getActivity(), "db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		listData = new ArrayList<String>();
		// listData starts empty here and is filled later by initOther.
		thumbnailCache = ThumbnailCache.getInstance();
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_local_video;
	}

	@Override
	public void findWidget() {
		fileListView = (GridView) mView.findViewById(R.id.gv_pic);
		rl_functionBar = (LinearLayout) mView
				.findViewById(R.id.rl_functionBar);

		bt_del = (Button) mView.findViewById(R.id.local_checkboxDel);
		// The four button listeners all dereference adapter, so they work only after initOther has
		// created it.
		bt_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickDel(arg0);

			}
		});
		bt_upload = (Button) mView.findViewById(R.id.local_checkboxUpload);
		bt_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickUpload(arg0);
			}
		});
		bt_share = (Button) mView.findViewById(R.id.local_share);
		bt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Share follows the same one-item rule as upload, passing the single-path list
				// with type 2.
				if (adapter.SelectItem.size() < 1) {
					Application.showToast("请选择文件！");
				} else if (adapter.SelectItem.size() > 1) {
					Application.showToast("分享最多只能选择一个视频");
				} else {
					RemoteManager.getInstance().showShareDialog(
							adapter.SelectItem, 2,
							getActivity());
				}

			}
		});
		
		bt_selectAll = (Button) mView.findViewById(R.id.local_select_all_btn);
		bt_selectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Select-all is a toggle: for example, with 3 items and 1 already selected, the
				// first press adds the other 2 (contains prevents duplicates) and the next press
				// clears all 3.
				int count = adapter.getCount();
				adapter.selectAllBoolean = !adapter.selectAllBoolean;
				if(adapter.selectAllBoolean){
					for(int i = 0; i < count; i++){
						String fileName = adapter.getItem(i);
						if (!adapter.SelectItem.contains(fileName)) {
								adapter.SelectItem.add(fileName);
						}
					}
					adapter.notifyDataSetChanged();
				}else{
					adapter.SelectItem.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		// When the activity was started with isUrgent = 1, only delete and select-all remain;
		// initOther uses the same extra to choose the source folder.
		if (getActivity().getIntent().getIntExtra("isUrgent", 0) == 1) {
			bt_share.setVisibility(View.GONE);
			bt_upload.setVisibility(View.GONE);
		}
		fileListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE is handled; returning false leaves the event to the GridView so
				// scrolling still works.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Fires once the last item is visible while the function bar is shown, adding
					// a 400 px bottom margin so the bar no longer covers the final row.
					if (!hasChangeMargin
							&& fileListView.getLastVisiblePosition() == (fileListView
									.getCount() - 1)) {
						if (rl_functionBar.getVisibility() == View.VISIBLE) {
							Log.d("scroll view", "change!!");
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							lp.setMargins(0, 10, 0, 400);
							fileListView.setLayoutParams(lp);
							hasChangeMargin = true;
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

	}

	@Override
	public void showFragment() {
		Logd("150123 - showFragment -- 1");
		super.showFragment();
	}

	@Override
	public void hideFragment() {
		Logd("150123 - hideFragment -- 1");
		super.hideFragment();
	}

	@Override
	public void initOther() {
		// An isUrgent value other than 0 or 1 matches no case, which leaves listData empty and the
		// grid blank.
		switch (getActivity().getIntent().getIntExtra("isUrgent", 0)) {
		case 0:
			FileUtils.getInstance().getLocalFile(listData, ".MP4");

			break;
		case 1:
			FileUtils.getInstance().getLocalUrgentVideo(listData, ".MP4");
			break;
		}
		Logd("LHP SearchFile ListDate : " + listData);
		adapter = new ChildAdapter(getActivity(), listData);
		fileListView.setAdapter(adapter);
	}

	@Override
	public void initWidget() {

	}

	/**
	 * synchronized on the fragment, so thumbnail extractions from the several worker threads run
	 * one at a time.
	 */
	private synchronized Bitmap getVideoThumbnail(String videoPath, int width,
			int height, int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		try {

			// If createVideoThumbnail returns null, the getWidth call below throws, the catch
			// prints it, and the method returns null without scaling.
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			System.out.println("w" + bitmap.getWidth());
			System.out.println("h" + bitmap.getHeight());
			// OPTIONS_RECYCLE_INPUT frees the full-size frame once it has been cropped and scaled
			// to width × height (180 × 120 when called from getView).
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		int tempIndex = videoPath.indexOf(".");
		new StringBuffer(videoPath.substring(0, tempIndex))
				.append("_thumb.jpg");
		FileUtils.getInstance();
		// A null result is still returned; the handler then falls back to
		// Thumbnail.setAllVideoThumbnail.
		if (bitmap == null) {
			BaseApplication.Logd("yzy", "---bitmap  is null---");
			Logd("++++++ LHP 相册本地视频获取缩略图 ++++++");
		}

		return bitmap;

	}

	/**
	 * Stored as the row view's tag so the handler can reach the row's ImageView from the child
	 * view it finds.
	 */
	class ViewHolder {
		public TextView tv_resouce_name;// 文件名
		public CheckBox cb_select;// 选中
		public ImageView iv_resource_picture;
		public String id = "";
	}

	/**
	 * Controls on the host activity, not this fragment's buttons: share is enabled only for
	 * exactly one selection, delete for one or more, each with the matching drawable.
	 */
	public void checkBtnStatus() {
		if (adapter.SelectItem.size() == 1) {
			getActivity().findViewById(R.id.bt_share).setBackgroundResource(
					R.drawable.share);
			getActivity().findViewById(R.id.bt_share).setEnabled(true);
		} else {
			getActivity().findViewById(R.id.bt_share).setBackgroundResource(
					R.drawable.share_sel);
			getActivity().findViewById(R.id.bt_share).setEnabled(false);
		}
		if (adapter.SelectItem.size() < 1) {
			getActivity().findViewById(R.id.bt_del).setBackgroundResource(
					R.drawable.del_sel);
			getActivity().findViewById(R.id.bt_del).setEnabled(false);
		} else {
			getActivity().findViewById(R.id.bt_del).setBackgroundResource(
					R.drawable.del);
			getActivity().findViewById(R.id.bt_del).setEnabled(true);
		}
	}

	public class ChildAdapter extends ArrayAdapter<String> {
		public ChildAdapter(Context context) {
			super(context, 0);
		}

		public ChildAdapter(Context context, List<String> resourceInfoList) {
			super(context, 0, resourceInfoList);
		}

		/**
		 * Counts consecutive getView calls for position 0; any other position resets it to 0.
		 */
		int mCount = 0;
		int prePosition;
		public boolean showCheckBox = false;
		public boolean selectAllBoolean = false;

		String filename;

		@Override
		public int getCount() {

			return super.getCount();
		}

		/**
		 * Full file paths; the contains checks in the checkbox listener and select-all keep each
		 * path at most once.
		 */
		public ArrayList<String> SelectItem = new ArrayList<String>();

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Logd("150326 -- getView -- ChildPosition = " + position);
			ViewHolder viewHolder = null;
			// A new row is inflated on every call and convertView is never reused, so each visible
			// row has its own ViewHolder.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_video_list, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_resouce_name = (TextView) view
					.findViewById(R.id.lvlayout_item_resourcelist_name);
			viewHolder.iv_resource_picture = (ImageView) view
					.findViewById(R.id.lvlayout_item_resourcelist_imageview);
			view.setTag(viewHolder);
			viewHolder.cb_select = (CheckBox) view.findViewById(R.id.cb_select);

			Logd("150326 -- getView2 -- ChildPosition = " + position);
			final String fileName = getItem(position);
			// Reset before the listener is attached, so this change cannot remove the path from
			// SelectItem.
			viewHolder.cb_select.setChecked(false);
			if (showCheckBox) {
				viewHolder.cb_select.setVisibility(View.VISIBLE);
			} else {
				viewHolder.cb_select.setVisibility(View.GONE);
			}

			viewHolder.cb_select
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							// Unchecking clears selectAllBoolean, so the next select-all press
							// selects everything again rather than clearing.
							if (SelectItem.contains(fileName) && !arg1) {
								SelectItem
										.remove(fileName);
								selectAllBoolean = false;
							} else if (!SelectItem.contains(fileName) && arg1) {
								SelectItem.add(fileName);
							}

							// Same button rules as checkBtnStatus, applied on every check change.
							if (SelectItem.size() == 1) {
								getActivity().findViewById(R.id.bt_share)
										.setBackgroundResource(R.drawable.share);
								getActivity().findViewById(R.id.bt_share)
										.setEnabled(true);
							} else {
								getActivity().findViewById(R.id.bt_share)
										.setBackgroundResource(
												R.drawable.share_sel);
								getActivity().findViewById(R.id.bt_share)
										.setEnabled(false);
							}
							if (SelectItem.size() < 1) {
								getActivity().findViewById(R.id.bt_del)
										.setBackgroundResource(R.drawable.del_sel);
								getActivity().findViewById(R.id.bt_del)
										.setEnabled(false);
							} else {
								getActivity().findViewById(R.id.bt_del)
										.setBackgroundResource(R.drawable.del);
								getActivity().findViewById(R.id.bt_del)
										.setEnabled(true);
							}
						}

					});

			for (String file : SelectItem) {

				BaseApplication.Logd("yzy", "---------SelectItem.lenght:"
						+ SelectItem.size() + ",sel_filename" + file);
				if (file.equals(fileName)) {

					// This fires the listener just attached; the path is already in SelectItem and
					// arg1 is true, so neither branch changes the list and only the button state
					// is refreshed.
					viewHolder.cb_select.setChecked(true);
					break;
				}

			}
			Logd("---------------getItem(position)" + getItem(position));
			// Only the last path segment is shown, e.g. "/x/abc.mp4" shows "abc.mp4".
			filename = getItem(position).substring(
					getItem(position).lastIndexOf("/") + 1,
					getItem(position).length());
			Logd("thumb     " + filename);
			viewHolder.tv_resouce_name.setText(filename);
			viewHolder.tv_resouce_name.setVisibility(View.VISIBLE);

			viewHolder.iv_resource_picture
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent int_CallRtmpPlayer = new Intent(
									getActivity(), CloudLivePayerAct.class);
							// The player gets the full path, its file name, the whole listData as
							// a playlist, and flags marking the video as local rather than live.
							String url = getItem(position);
							int_CallRtmpPlayer.putExtra(
									"intent-extra_playurl", url);
							int_CallRtmpPlayer
									.putExtra(
											"intent-extra_playfilename",
											url.substring(
													url.lastIndexOf("/") + 1,
													url.length()));
							int_CallRtmpPlayer
									.putStringArrayListExtra(
											"intent-extra_playurl_all",
											listData);
							System.out.println("url : " + url);
							int_CallRtmpPlayer.putExtra(
									"intent-extra_islive",
									false);
							int_CallRtmpPlayer
									.putExtra(
											"NTENT_EXTRA_ISLOCAL",
											true);
							getActivity().startActivity(int_CallRtmpPlayer);

						}

					});


			// Repeated layout passes for position 0 only use the cache
			if (position == 0) {
				mCount++;
			} else {
				mCount = 0;
			}
			// For example, the first call for position 0 sets mCount to 1 and may start an
			// extraction; a second consecutive call sets it to 2 and only reads the cache or shows
			// the video icon.
			if (mCount > 1) {
				Logd("<getView> drop !!!");
				if (ThumbnailCache.getInstance().getThumbFromCache(fileName) != null) {
					viewHolder.iv_resource_picture.setImageBitmap(ThumbnailCache
							.getInstance().getThumbFromCache(fileName));
				} else {
					viewHolder.iv_resource_picture
							.setImageResource(R.drawable.icon_video);
				}
			} else {
				try {
					if (ThumbnailCache.getInstance().getThumbFromCache(fileName) != null) {
						viewHolder.iv_resource_picture.setImageBitmap(ThumbnailCache
								.getInstance().getThumbFromCache(fileName));
					} else {
						// Extraction runs off the UI thread on the path bound to the row, which a
						// deletion meanwhile cannot move. The result is posted with the row
						// position in arg1, and the bitmap is cached under the full path, the same
						// key the lookups above use.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Bitmap bitmap = getVideoThumbnail(fileName,
										180, 120,
										MediaStore.Video.Thumbnails.MICRO_KIND);
								if (bitmap != null) {
									ThumbnailCache.getInstance()
											.addThumbToCache(fileName, bitmap);
								}
								Logd("---------LHP getview   -new thread show bitmap------------position:"
										+ fileName);
								// what = 1 is the only case the handler acts on; a null obj tells
								// it that extraction failed.
								Message msg = new Message();
								msg.what = 1;
								msg.arg1 = position;
								msg.obj = bitmap;
								Bundle b = new Bundle();
								b.putString("filename", fileName);
								msg.setData(b);

								handler.sendMessage(msg);
							}
						}).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return view;
		}
	}

	/**
	 * Built with the no-argument constructor, it binds to the looper of the thread that constructs
	 * the fragment, and the worker threads post thumbnails to it.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;

			try {
				switch (what) {
				case 1:

					// Adapter positions are converted to child indexes: with first visible 12 and
					// arg1 15 the row is child 3; a row scrolled off screen gives null and the
					// message is dropped.
					View view = fileListView.getChildAt(msg.arg1
							- fileListView.getFirstVisiblePosition());
					if (view == null) {
						Logd("----handleMessage---view is null,msg.arg1="
								+ msg.arg1);
						return;
					}

					ViewHolder viewholder = (ViewHolder) view.getTag();

					// The fallback looks the file up by its full path inside a fixed folder under
					// external storage; any exception marks the row with the broken-picture image.
					if (msg.obj == null) {
						try {
							String filename = msg.getData()
									.getString("filename");
							Logd("++++++ LHP filename ++++++ ："
									+ filename);
							Thumbnail.setAllVideoThumbnail(
									viewholder.iv_resource_picture,
									Environment.getExternalStorageDirectory()
											+ "/DCIM/Camera/Prestigio road cam/",
									filename);
						} catch (Exception e) {
							viewholder.iv_resource_picture
									.setImageResource(R.drawable.pic_broken);
						}
					} else {
						viewholder.iv_resource_picture
								.setImageBitmap((Bitmap) msg.obj);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Not reached when the early return above drops a message for an off-screen row.
			super.handleMessage(msg);
		};
	};
}
