/*
 * Robolectric tests that build each widget directly on a plain Activity made fresh in setUp, drive
 * it with clicks or the main looper's clock, and check what it shows or reports back. Dialog views
 * are found by resource id after showing. The auto-hide views are judged by the Y translation
 * their current animation reaches at its end, computed by endY without running it. idle advances
 * the main looper so queued toasts and delayed hides run. DrivingRecordDisplayAct is started as
 * its own activity and checked for its title and back button.
 */
package com.renvevel.aiproforremote.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.DrivingRecordDisplayAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.widget.AutoHideView;
import com.renvevel.aiproforremote.widget.AutoHideViewDown;
import com.renvevel.aiproforremote.widget.BottomDialog;
import com.renvevel.aiproforremote.widget.ItemListDialog;
import com.renvevel.aiproforremote.widget.MultiImageTextTipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The widgets no screen creates yet, each created the way a screen would, and
 * DrivingRecordDisplayAct.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalWidgetsTest {

	/**
	 * Host activity, rebuilt before every test so no shown dialog or animated view carries over.
	 */
	private Activity act;

	@Before
	public void setUp() {
		// setup() takes the activity through its lifecycle to resumed and visible, which a dialog
		// needs before it can attach its window.
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void bottomDialogShowsAtTheBottom() {
		BottomDialog dialog = new BottomDialog(act);
		// setDisplay shows the dialog by itself; no show() is called, yet isShowing must be true.
		dialog.setDisplay("");
		assertTrue(dialog.isShowing());
		assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
		// The share click's toast is only read after idle(0) runs whatever the click left queued
		// on the main looper.
		dialog.findViewById(R.id.tv_share).performClick();
		idle(0);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void itemListDialogReportsTheCheckedItemAndTheBox() {
		// Index 0 receives the reported item id and index 1 the checkbox as 1 or 0; the -1 start
		// shows whether the listener ran at all.
		final int[] picked = {-1, 0};
		ItemListDialog dialog = new ItemListDialog(act, new ArrayList<String>(Arrays.asList("1 min", "3 min", "5 min")), "Remember")
				.setTitle("Record time").setCheckShow(true).setItemListDialogListener(new ItemListDialog.ItemListDialogListener() {
					@Override
					public void onItemListClick(int id, boolean bCheck) {
						picked[0] = id;
						picked[1] = bCheck ? 1 : 0;
					}
				});
		dialog.show();
		assertEquals("Record time", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		CheckBox box = (CheckBox) dialog.findViewById(R.id.checkbox);
		assertEquals("Remember", box.getText().toString());
		// The box is checked before an item is picked, so the listener must report bCheck true,
		// seen as picked[1] == 1.
		box.performClick();
		// The radio buttons carry their list position as view id, so id 1 finds the second item,
		// "3 min".
		RadioButton second = (RadioButton) dialog.findViewById(1);
		assertEquals("3 min", second.getText().toString());
		second.performClick();
		assertEquals(1, picked[0]);
		assertEquals(1, picked[1]);
		// Picking an item both reports it and dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void multiImageTextTipViewShowsTheChosenTipAndRunsIt() {
		// Two tips with text and image; the second also has the text shown while it executes.
		// setTipType(1) later selects the tip2 attributes, so tip types count from 0 while the
		// attribute names count from 1.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.tip0Num, "2")
				.addAttribute(R.attr.tip1aText, "Not linked")
				.addAttribute(R.attr.tip1bImage, "@drawable/del")
				.addAttribute(R.attr.tip2aText, "Tap to link")
				.addAttribute(R.attr.tip2bImage, "@drawable/share")
				.addAttribute(R.attr.tip2cExecute, "Linking…")
				.addAttribute(R.attr.tipTextColor, "#FF0000")
				.build();
		MultiImageTextTipView tip = new MultiImageTextTipView(act, attrs);
		TextView text = (TextView) tip.findViewById(R.id.view_imagetext_tipview_tv_texttip);
		ImageView image = (ImageView) tip.findViewById(R.id.view_imagetext_tipview_iv_image);
		assertEquals("Not linked", text.getText().toString());
		// "#FF0000" parses to opaque red, 0xFFFF0000.
		assertEquals(0xFFFF0000, text.getCurrentTextColor());

		final int[] clicked = {-1};
		tip.setMultiImageTextResponse(new MultiImageTextTipView.MultiImageTextResponse() {
			@Override
			public void clickImage(int typeNo) {
				clicked[0] = typeNo;
			}
		});
		// Hiding first proves that setTipType makes the view visible again.
		tip.hideTip();
		tip.setTipType(1);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("Tap to link", text.getText().toString());
		// Clicking the image reports the current tip type, switches the text to the tip2cExecute
		// value and starts an animation on the image; hideTip clears that animation as well as
		// setting GONE.
		image.performClick();
		assertEquals(1, clicked[0]);
		assertEquals("Linking…", text.getText().toString());
		assertNotNull(image.getAnimation());
		tip.hideTip();
		assertEquals(View.GONE, tip.getVisibility());
		assertNull(image.getAnimation());
	}

	/** Up slides by minus the height, down by plus; shown again, each hides itself 3 s later. */
	@Test
	public void autoHideViewsSlideOutAndBackForThreeSeconds() {
		View top = new View(act);
		View bottom = new View(act);
		// Both views are laid out 40 px high, so the expected slide distances are -40 and +40.
		top.layout(0, 0, 100, 40);
		bottom.layout(0, 0, 100, 40);
		AutoHideView up = new AutoHideView(top);
		AutoHideViewDown down = new AutoHideViewDown(bottom);
		up.hide();
		down.hide();
		// -40 slides the top view up out of sight, +40 slides the bottom view down out of sight.
		assertEquals(-40f, endY(top.getAnimation()), 0.01f);
		assertEquals(40f, endY(bottom.getAnimation()), 0.01f);

		up.showView();
		down.showView();
		assertEquals(0f, endY(top.getAnimation()), 0.01f);
		assertEquals(0f, endY(bottom.getAnimation()), 0.01f);
		// Kept so the test can show that the delayed hide installs a new animation rather than
		// leaving the show animation in place.
		Animation shown = top.getAnimation();
		// 3000 ms of looper clock is when both views hide again after showView.
		idle(3000);
		assertNotSame(shown, top.getAnimation());
		assertEquals(-40f, endY(top.getAnimation()), 0.01f);
		assertEquals(40f, endY(bottom.getAnimation()), 0.01f);
	}

	@Test
	public void drivingRecordDisplayOpensAndBackCloses() {
		DrivingRecordDisplayAct record = Robolectric.buildActivity(DrivingRecordDisplayAct.class).setup().get();
		assertEquals(act.getString(R.string.driving_record_title),
				((TextView) record.findViewById(R.id.topfunctionbar_tv_title)).getText().toString());
		record.findViewById(R.id.topfunctionbar_imagebtn_back).performClick();
		assertTrue(record.isFinishing());
	}

	/**
	 * Initialises the animation as a 100×40 view in a 100×40 parent, starts it at 0 and samples it
	 * at its duration, so the matrix holds the final translation; hide on the 40 px top view gives
	 * -40.
	 */
	private static float endY(Animation animation) {
		Transformation t = new Transformation();
		animation.initialize(100, 40, 100, 40);
		animation.setStartTime(0);
		animation.getTransformation(animation.getDuration(), t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_Y];
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due by then; 0 runs only what
		// is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
