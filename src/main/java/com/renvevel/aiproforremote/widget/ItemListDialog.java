/*
 * Shows a titled dialog that lists strings as radio buttons, with an optional checkbox under them.
 * Picking a button closes the dialog and reports the item's index and the checkbox state to the
 * listener. The chained setters (setTitle, setCheckShow, setItemListDialogListener) must be called
 * before the dialog is first shown, because onCreate reads their values once, when it builds the
 * views through findWidget and then initWidget.
 */
package com.renvevel.aiproforremote.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;

import java.util.ArrayList;

public class ItemListDialog extends Dialog{

	ArrayList<String> itemList;
	Context mContext;
	RadioGroup radioGroupItem;
	CheckBox checkBox;
	String tip;
	TextView tvTitle;
	String title;
	boolean bShowCheck;

	public interface ItemListDialogListener{
		public void onItemListClick(int id,boolean bCheck);
	};
	
	ItemListDialogListener itemListDialogListener;
	
	public ItemListDialog(Context context) {
		super(context);
	}
	public ItemListDialog(Context context,ArrayList<String> itemArray,String tip) {
		super(context,R.style.ItemListDialog); 
		this.itemList = itemArray;
		this.mContext = context;
		this.tip = tip;
	}
	
	protected void onCreate(Bundle savedInstanceState)
    {
		setContentView(R.layout.item_list_dialog);
		findWidget();
		initWidget();
        super.onCreate(savedInstanceState);
    }
	
	void findWidget()
	{
		radioGroupItem = (RadioGroup) findViewById(R.id.radiogroup);
		checkBox = (CheckBox) findViewById(android.support.v7.appcompat.R.id.checkbox);
		tvTitle = (TextView)findViewById(R.id.title);
	}
	
	void initWidget()
	{
		int index = 0;
		for (String string : itemList) {
			RadioButton rb = new RadioButton(mContext);
			rb.setPadding(80, 0, 0, 0);
			rb.setText(string);
			// The id is the item's index in itemList, so the id passed to the listener is that
			// position: picking the third string reports 2.
			rb.setId(index);
			rb.setTextColor(Color.BLACK);
			radioGroupItem.addView(rb);
			rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the change to checked reports a choice, so the uncheck event that the
					// group sends to the previous button is ignored.
					if(isChecked)
					{
						cancel();
						// The checkbox state is read at the moment of the pick, so the listener
						// gets the user's tick even when the box is shown.
						itemListDialogListener.onItemListClick(buttonView.getId(), checkBox.isChecked());

					}
				}
			});
			index++;
		}
		// When setCheckShow was not called with true, the box is hidden, but its state is still
		// passed to the listener.
		if(bShowCheck)
		{
			checkBox.setText(tip);
			checkBox.setTextColor(Color.BLACK);
		}else
		{
			checkBox.setVisibility(View.GONE);
		}
		tvTitle.setText(title);
	}
	
	public ItemListDialog setTitle(String title)
	{
		this.title = title;
		return this;
	}
	
	public ItemListDialog setCheckShow(boolean bShow)
	{
		this.bShowCheck = bShow;
		return this;
	}
	public ItemListDialog setItemListDialogListener(ItemListDialogListener itemListDialogListener)
	{
		this.itemListDialogListener = itemListDialogListener;
		return this;
	}
	
}
