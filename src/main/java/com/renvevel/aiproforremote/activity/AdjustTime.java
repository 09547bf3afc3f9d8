/*
 * Sets the camera clock either with the no-argument time-settings URL or with one built from the
 * date and time chosen in two pickers. onCreate reads the screen density first and then restyles
 * the pickers' inner NumberPickers, scaling widths, margins and button heights by that density and
 * setting their text size and button drawables. onClick handles the two button ids; it asks
 * CameraCommand for a URL and sends it with CameraCommand.SendRequest only when the URL is not
 * null.
 */
package com.renvevel.aiproforremote.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

public class AdjustTime extends BaseActivity implements
		TopFunctionBarInterface
{

	String TAG = "datepick";
	TimePicker timePicker1;
	DatePicker datePicker1;

	/**
	 * Pixels per dp from the display metrics, used to multiply every dp size below; 25 dp at
	 * density 2.0 gives 50 px.
	 */
	float density;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logd("--AdjustTime onCreate----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_adjust_time);
		TopFunctionBar topbar = (TopFunctionBar) findViewById(R.id.act_main_topfunctionbar);
		topbar.setResponse(this);
		
		timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
		timePicker1.setIs24HourView(true);
		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Read before the resize helpers run, because they multiply by it; a value of 0 would make
		// every width and height zero.
		density = dm.density;
		

		resizePikcer(datePicker1);
		resizeTimerPicker(timePicker1);

		setNumberPickerTextSize(timePicker1);
		setNumberPickerTextSize(datePicker1);

	}

	@Override
	protected int getContentViewId()
	{
		return R.layout.act_adjust_time;
	}

	/**
	 * Gives each NumberPicker in the time picker a 25 dp width and 2 dp side margins. The casts
	 * require child 0 and child 2 to be ImageButtons and child 1 an EditText, and a different
	 * child type throws ClassCastException.
	 */
	private void resizeTimerPicker(TimePicker tp)
	{
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (25 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = (int) (2 * density);
			params.setMargins(margin, 0, margin, 0);
			np.setLayoutParams(params);

			ImageButton imageButton = (ImageButton) np.getChildAt(0);
			imageButton.setBackgroundResource(R.drawable.datepicket_add);
			ImageButton imageButton2 = (ImageButton) np.getChildAt(2);
			imageButton2.setBackgroundResource(R.drawable.datepicket_plus);
			EditText editText = (EditText) np.getChildAt(1);
			editText.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	public void onClick(View v)
	{
		URL url;
		switch (v.getId())
		{
			case R.id.rl_auto:
				url = CameraCommand.commandCameraTimeSettingsUrl();
				if (url != null)
				{
					new CameraCommand.SendRequest().execute(url);
				}
				break;
			case R.id.bt_handset:
				// The fields are joined with "$", and the string ends with a trailing "$".
				// DatePicker months are 0-based, so index 0 is sent as 1, and hour 9 with minute 5
				// appear unpadded as "9$5$".
				String time = datePicker1.getYear() + "$"
						+ (datePicker1.getMonth() + 1) + "$"
						+ datePicker1.getDayOfMonth() + "$"
						+ timePicker1.getCurrentHour() + "$"
						+ timePicker1.getCurrentMinute() + "$";
				URL url2 = CameraCommand.commandCameraTimeSettingsUrl(time);
				if (url2 != null)
				{
					new CameraCommand.SendRequest().execute(url2);
				}
				break;
			default:
				break;
		}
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.aa, menu);
		return true;
	}

	/**
	 * The first NumberPicker found goes to resizeYearNumberPicker and the rest go to
	 * resizeNumberPicker; the two method bodies set the same sizes.
	 */
	private void resizePikcer(FrameLayout tp)
	{
		List<NumberPicker> npList = findNumberPicker(tp);
		int i = 0;
		for (NumberPicker np : npList)
		{
			if (i == 0)
				resizeYearNumberPicker(np);
			else
				resizeNumberPicker(np);
			i++;
		}
	}

	/**
	 * Gathers NumberPickers among the direct children and recurses only into LinearLayout
	 * children. The first LinearLayout whose subtree holds any picker returns that subtree's list
	 * at once, dropping pickers already gathered at this level. A null group gives an empty list,
	 * never null.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup)
	{
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup)
		{
			for (int i = 0; i < viewGroup.getChildCount(); i++)
			{
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker)
				{
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout)
				{
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0)
					{
						return result;
					}
				}
			}
		}
		return npList;
	}

	private void resizeNumberPicker(NumberPicker np)
	{
		// A unit of 50 dp sets the picker width and the field height. The buttons get (unit*2)/4
		// in integer math, so at density 1.5 the unit is 75 px and each button is 150/4 = 37 px.
		int unit = (int) (50 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(unit, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (2 * density), 0, (int) (2 * density), 0);
		np.setLayoutParams(params);

		ImageButton imageButton = (ImageButton) np.getChildAt(0);
		imageButton.setBackgroundResource(R.drawable.datepicket_add);
		imageButton.getLayoutParams().height = unit * 2 / 4;
		
		
		ImageButton imageButton2 = (ImageButton) np.getChildAt(2);
		imageButton2.setBackgroundResource(R.drawable.datepicket_plus);
		imageButton2.getLayoutParams().height = unit * 2 / 4;
		
		EditText editText = (EditText) np.getChildAt(1);
		editText.setBackgroundColor(getResources().getColor(R.color.white));
		editText.getLayoutParams().height = unit;
	}

	private void resizeYearNumberPicker(NumberPicker np)
	{
		int unit = (int) (50 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(unit, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (2 * density), 0, (int) (2 * density), 0);
		np.setLayoutParams(params);

		ImageButton imageButton = (ImageButton) np.getChildAt(0);
		imageButton.setBackgroundResource(R.drawable.datepicket_add);
		imageButton.getLayoutParams().height = unit * 2 / 4;
		ImageButton imageButton2 = (ImageButton) np.getChildAt(2);
		imageButton2.setBackgroundResource(R.drawable.datepicket_plus);
		imageButton2.getLayoutParams().height = unit * 2 / 4;
		EditText editText = (EditText) np.getChildAt(1);
		editText.setBackgroundColor(getResources().getColor(R.color.white));
		editText.getLayoutParams().height = unit;
	}

	/**
	 * Returns the first EditText child, or null when np is null or has no EditText child.
	 */
	private EditText findEditText(NumberPicker np)
	{
		if (null != np)
		{
			for (int i = 0; i < np.getChildCount(); i++)
			{
				View child = np.getChildAt(i);
				if (child instanceof EditText)
				{
					return (EditText) child;
				}
			}
		}
		return null;
	}

	/***
	 * 遍历ViewGroup，设置选择器字体大小
	 * 
	 * @param viewGroup
	 */
	private void setNumberPickerTextSize(ViewGroup viewGroup)
	{

		// Each field is made unable to take focus and centred, and setTextSize(10) uses
		// scaled-pixel units.
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		if (npList != null)
		{
			for (NumberPicker np : npList)
			{
				EditText et = findEditText(np);
				et.setFocusable(false);
				et.setGravity(Gravity.CENTER);
				et.setTextSize(10);
			}
		}
	}

	
	
	
	
	@Override
	public Object getClassInstance()
	{
		return this;
	}

}
