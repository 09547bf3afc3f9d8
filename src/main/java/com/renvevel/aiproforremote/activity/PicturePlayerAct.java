/*
 * Pages full-screen through the phone's picture list, one PhotoView per page. initMember takes the
 * list from MediaLibrary. The adapter, the page listener and the start index all index that list
 * by position, so it must be set before initWidget attaches the adapter. The title follows the
 * selected page.
 */
package com.renvevel.aiproforremote.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.MessageName;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen viewer of the phone's pictures (MediaLibrary's list). It opens at the position given
 * in the "PicIndexInList" extra; swiping moves to the neighbouring pictures. Pinch and double tap
 * zoom.
 */
public class PicturePlayerAct extends BaseActivity implements TopFunctionBarInterface {

	TopFunctionBar topFunctionBar;
	ViewPager viewPager;
	ArrayList<AiproMedia> mPictureList;

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_picture_player;
	}

	@Override
	protected void initMember() {
		// The adapter's count and every page read this same list, so pager positions match list
		// positions.
		mPictureList = MediaLibrary.getInstance().getPictureItems();
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_picture_player_topfunctionbar);
		viewPager = (ViewPager) findViewById(R.id.act_picture_player_viewpager);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		viewPager.setAdapter(new PicturePagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the title on the shown picture each time a swipe selects another page.
				topFunctionBar.SetTitle(mPictureList.get(position).getTitle());
			}
		});
		// A missing extra gives 0. An index at or past the end is ignored: with 5 pictures, index
		// 7 leaves the pager where it started, with no title set here.
		int index = getIntent().getIntExtra(MessageName.KEYNAME_PICINDEX, 0);
		Logd("PicIndexInList : " + index);
		if (index < mPictureList.size()) {
			// false skips the scroll animation. The title is set directly below so it is right
			// even for index 0, where the pager may already be on that page and no page change is
			// reported.
			viewPager.setCurrentItem(index, false);
			topFunctionBar.SetTitle(mPictureList.get(index).getTitle());
		}
	}

	class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPictureList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own PhotoView, so the match is by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(PicturePlayerAct.this);
			// The screen's longer side is passed to getPicture, for example 1920 on a 1080x1920
			// screen, whichever way the phone is held.
			int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
			photoView.setImageBitmap(mPictureList.get(position).getPicture(maxSize));
			photoView.setTag(mPictureList.get(position).getLocation());
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A page dropped by the pager is removed here. Returning to it runs instantiateItem
			// again, which builds a new view and fetches the bitmap again.
			container.removeView((View) object);
		}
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
