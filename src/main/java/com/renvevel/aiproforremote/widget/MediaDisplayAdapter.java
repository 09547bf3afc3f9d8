package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.media.AiproMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MediaDisplayAdapter.
 */
public class MediaDisplayAdapter extends ArrayAdapter<AiproMedia>
{	
	private static final String TAG = "Aipro-MediaDisplayAdapter";
	private void Logd(String message) 
    {
    	Application.Logd(TAG, message);
    }
	
	/** The minflater. */
	private LayoutInflater minflater;
	/**
	 * Locations of media whose picture was null when drawn; each location is stored at most once.
	 */
	public ArrayList<String> brokenPicList;
	
	/** The media item opition state. */
	public boolean mIsOptionState;
	
	/** The m all select. */
	public boolean mAllSelect;
	
	/** The m list sel media item. */
	public List<Integer> mListSelMediaItem;

	/**
	 * The Class ViewHolder.
	 */
	class ViewHolder {
		
		/** The text. */
		public TextView text;
		
		/** The image. */
		public ImageView image;
		
		/** The image sysmbol. */
		public ImageView imageSysmbol;
		
		/** The image sel. */
		public ImageView imageSel;
	}
	
	/**
	 * Instantiates a new media display adapter.
	 *
	 * @param context the context
	 */
	public MediaDisplayAdapter(Context context) {
		super(context, 0);
		minflater = LayoutInflater.from(context);
		// Holds adapter positions, not media objects.
		mListSelMediaItem = new ArrayList<Integer>();
		brokenPicList = new ArrayList<String>();
	}

	/**
	 * Instantiates a new media display adapter.
	 *
	 * @param context the context
	 * @param objects the objects
	 */
	public MediaDisplayAdapter(Context context,List<AiproMedia> objects) {
		super(context, 0, objects);
		minflater = LayoutInflater.from(context);
		mListSelMediaItem = new ArrayList<Integer>();
		brokenPicList = new ArrayList<String>();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Positions outside the data get null rather than a row.
		if (position >= getCount() ) return null; 
		View view;
		if (convertView == null) {
			view = minflater.inflate(R.layout.gridview_adapter_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.gridviewlayout_text);
			holder.image = (ImageView) view.findViewById(R.id.gridviewlayout_image);
			holder.imageSel = (ImageView) view.findViewById(R.id.gridviewlayout_selimage);
			holder.imageSysmbol = (ImageView) view.findViewById (R.id.gridviewlayout_selsymbol);
			// The holder travels as the view's tag. Recycled views reuse it, and the click
			// handlers read it back from the clicked view.
			view.setTag(holder);
		} else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();

		AiproMedia media = getItem(position); 
		holder.text.setText(media.getTitle());
		
		Bitmap bmp = media.getPicture();
		if(bmp == null)
		{
			holder.image.setImageResource(media.getDefaultPictureResID());
			if(!brokenPicList.contains(media.getLocation()))
				brokenPicList.add(media.getLocation());
		}
		else
			holder.image.setImageBitmap(bmp);
		
		if (media.isHaveExpandPicture()) {
		    holder.imageSysmbol.setImageResource(media.getExpandPictureResID());
			holder.imageSysmbol.setVisibility(View.VISIBLE);
		} else {
			holder.imageSysmbol.setVisibility(View.GONE);
		}
		
		// mAllSelect marks every row whatever the list holds. Otherwise marks follow the list only
		// in option state.
		if (mAllSelect) {
			holder.imageSel.setVisibility(View.VISIBLE);
		}
		else if (mIsOptionState) {
			if (mListSelMediaItem.contains(position)) 
			     holder.imageSel.setVisibility(View.VISIBLE);
			else 
			     holder.imageSel.setVisibility(View.GONE);
		}
		else {
			holder.imageSel.setVisibility(View.GONE);
		}
		return view;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, matching what mListSelMediaItem stores.
		return position;
	}

	/**
	 * Removes the from title.
	 *
	 * @param name the name
	 */
	public void removeFromTitle(String name) {
		// Only the first item with that title is removed. getCount is re-read on each pass.
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getTitle().equals(name)) {
				remove(getItem(i));
				break;
			}
		}
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	/**
	 * The Enum Select_State.
	 */
	public enum Select_State {
		
		/**
		 * OPEN: selection mode has just started with this item.
		 */
		SELECT_STATE_OPEN, 
		/**
		 * ON: still in selection mode after the toggle.
		 */
		SELECT_STATE_ON, 
		/**
		 * CLOSE: the last selected item was unselected by a long click, ending selection mode.
		 */
		SELECT_STATE_CLOSE, 
		/**
		 * OFF: a click outside selection mode; nothing changed.
		 */
		SELECT_STATE_OFF
	}
	
	/**
	 * On item long click.
	 *
	 * @param v the v
	 * @param position the position
	 * @return the select_ state
	 */
	public Select_State onItemLongClick(View v, int position) {
		// A long click enters selection mode or toggles this position. Any toggle drops the
		// all-select flag but keeps the list.
		if (mIsOptionState) {
			if (mAllSelect) mAllSelect = false;
			if (mListSelMediaItem.contains(position)) {
				// indexOf comes first because remove(position) with an int would remove by index,
				// not by value.
				mListSelMediaItem.remove(mListSelMediaItem.indexOf(position));
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.imageSel.setVisibility(View.GONE);
				notifyDataSetChanged();
				if (mListSelMediaItem.size() == 0) {
					mIsOptionState = false;
					return Select_State.SELECT_STATE_CLOSE;
				} else {
					return Select_State.SELECT_STATE_ON;
				}
			} else {
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.imageSel.setVisibility(View.VISIBLE);
				mListSelMediaItem.add(position);
				notifyDataSetChanged();
				return Select_State.SELECT_STATE_ON;
			}
		} else {
			mIsOptionState = true;
			ViewHolder holder = (ViewHolder) v.getTag();
			holder.imageSel.setVisibility(View.VISIBLE);
			mListSelMediaItem.add(position);
			notifyDataSetChanged();
			return Select_State.SELECT_STATE_OPEN;
		}
	}
	
	/**
	 * On item click.
	 *
	 * @param v the v
	 * @param position the position
	 * @return the select_ state
	 */
	public Select_State onItemClick(View v, int position) {
		// Outside selection mode nothing changes. Inside it, a click toggles, and unselecting the
		// last item still returns ON with option state left set.
		if (mIsOptionState) {
			if (mAllSelect) mAllSelect = false;
			if (mListSelMediaItem.contains(position)) {
				mListSelMediaItem.remove(mListSelMediaItem.indexOf(position));
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.imageSel.setVisibility(View.GONE);
				notifyDataSetChanged();
				if (mListSelMediaItem.size() == 0) {
					return Select_State.SELECT_STATE_ON;
				} else {
					return Select_State.SELECT_STATE_ON;
				}
			} else {
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.imageSel.setVisibility(View.VISIBLE);
				mListSelMediaItem.add(position);
				notifyDataSetChanged();
				return Select_State.SELECT_STATE_ON;
			}
		} else {
			return Select_State.SELECT_STATE_OFF;
		}
	}
	
	/**
	 * Gets the select item list.
	 *
	 * @return the select item list
	 */
	public List<Integer> getSelectItemList() {
		// Returns the live list, so caller changes alter the adapter's selection.
		return mListSelMediaItem;
	}
	
	/**
	 * Gets the select item num.
	 *
	 * @return the select item num
	 */
	public int getSelectItemNum() {
		return mListSelMediaItem.size();
	}

	/**
	 * Clear select.
	 */
	public void clearSelect() {
		// Does nothing unless mIsOptionState is set.
		if (mIsOptionState) {
			mAllSelect = false;
			mIsOptionState = false;
			mListSelMediaItem.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Toggles the all select.
	 *
	 * @return true if all items are now selected
	 */
	public boolean setAllSelect() {
		// Toggles all-select without touching mIsOptionState. Turning it on with 4 items gives [0,
		// 1, 2, 3].
		if (mAllSelect) {
			mAllSelect = false;
		    mListSelMediaItem.clear();
		    notifyDataSetChanged();
		    notifyDataSetInvalidated();
		    return false;
		}
		mAllSelect = true;
		mListSelMediaItem.clear();
		for (int i = 0; i < getCount(); ++i) {
			mListSelMediaItem.add(i);
		}
		notifyDataSetChanged();
		notifyDataSetInvalidated();
		return true;
	}
	
	/**
	 * Reinserts the item at its own position to refresh its row. getPosition returns -1 when the
	 * item is absent, and then nothing changes. Calls are serialised on the adapter.
	 */
	public synchronized void update(AiproMedia media) {
	    int pos = getPosition(media);
	    if (pos != -1) {
	    	remove(media);
	    	insert(media, pos);
	    	notifyDataSetChanged();
	    }
	}
}
