/*
 * Runs a help screen of thirteen question buttons, each tied to an answer text. One shared
 * listener reads the tapped button's tag, hides every answer, and then toggles the answer whose
 * view id is built from "answer" plus that tag. onCreate must call findWidget before initWidget,
 * because initWidget sets listeners on the fields that findWidget fills. The top bar's back action
 * closes the screen.
 */
package com.renvevel.aiproforremote.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

import java.util.List;

public class HelpAct extends Activity implements TopFunctionBarInterface {
	/**
	 * Each button's tag names its answer: the tag "5" selects answer5.
	 */
	Button question1,question2,question3,question4,question5,question6,question7,question8,question9,question10,question11,question12,question13;
	TextView answer1,answer2,answer3,answer4,answer5,answer6,answer7,answer8,answer9,answer10,answer11,answer12,answer13;
	TopFunctionBar topFunctionBar;
	ImageView answer3picture;
	int preIndex = 0;
	List<String> questList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help);
		// Registers this activity as the top bar's listener, so the bar's back action reaches
		// onClickBack.
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_main_topfunctionbar);
		topFunctionBar.setResponse(this);
		findWidget();
		initWidget();
	}
	
	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickFunctionBtn() {
	}

	@Override
	public void onClickMore(boolean bState) {
	}
	
	public void findWidget() {
		question1 = (Button)findViewById(R.id.question1);
		question2 = (Button)findViewById(R.id.question2);
		question3 = (Button)findViewById(R.id.question3);
		question4 = (Button)findViewById(R.id.question4);
		question5 = (Button)findViewById(R.id.question5);
		question6 = (Button)findViewById(R.id.question6);
		question7 = (Button)findViewById(R.id.question7);
		question8 = (Button)findViewById(R.id.question8);
		question9 = (Button)findViewById(R.id.question9);
		question10 = (Button)findViewById(R.id.question10);
		question11 = (Button)findViewById(R.id.question11);
		question12 = (Button)findViewById(R.id.question12);
		question13 = (Button)findViewById(R.id.question13);
		
		answer1 = (TextView)findViewById(R.id.answer1);
		answer2 = (TextView)findViewById(R.id.answer2);
		answer3 = (TextView)findViewById(R.id.answer3);
		answer4 = (TextView)findViewById(R.id.answer4);
		answer5 = (TextView)findViewById(R.id.answer5);
		answer6 = (TextView)findViewById(R.id.answer6);
		answer7 = (TextView)findViewById(R.id.answer7);
		answer8 = (TextView)findViewById(R.id.answer8);
		answer9 = (TextView)findViewById(R.id.answer9);
		answer10 = (TextView)findViewById(R.id.answer10);
		answer11 = (TextView)findViewById(R.id.answer11);
		answer12 = (TextView)findViewById(R.id.answer12);
		answer13 = (TextView)findViewById(R.id.answer13);
		// Belongs to answer 3, and is hidden together with the answers by allViewGone.
		answer3picture = (ImageView)findViewById(R.id.answer3picture);
	}

	/**
	 * Hides all thirteen answers and the picture, so at most one answer can be visible after a
	 * click.
	 */
	public void allViewGone() {
		answer1.setVisibility(View.GONE);
		answer2.setVisibility(View.GONE);
		answer3.setVisibility(View.GONE);
		answer4.setVisibility(View.GONE);
		answer5.setVisibility(View.GONE);
		answer6.setVisibility(View.GONE);
		answer7.setVisibility(View.GONE);
		answer8.setVisibility(View.GONE);
		answer9.setVisibility(View.GONE);
		answer10.setVisibility(View.GONE);
		answer11.setVisibility(View.GONE);
		answer12.setVisibility(View.GONE);
		answer13.setVisibility(View.GONE);
		answer3picture.setVisibility(View.GONE);
	}

	public void initWidget() {
		// A single listener instance serves all thirteen buttons. It tells them apart only by the
		// view's tag.
		ClickEvent clickEvent = new ClickEvent();
		question1.setOnClickListener(clickEvent);
		question2.setOnClickListener(clickEvent);
		question3.setOnClickListener(clickEvent);
		question4.setOnClickListener(clickEvent);
		question5.setOnClickListener(clickEvent);
		question6.setOnClickListener(clickEvent);
		question7.setOnClickListener(clickEvent);
		question8.setOnClickListener(clickEvent);
		question9.setOnClickListener(clickEvent);
		question10.setOnClickListener(clickEvent);
		question11.setOnClickListener(clickEvent);
		question12.setOnClickListener(clickEvent);
		question13.setOnClickListener(clickEvent);
	}
	
	@Override
	public void onClickTextBtn() {	
	}
	
	// The question button's tag holds the number of the answer view to toggle
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// allViewGone runs first, so the chosen answer is always GONE when it is checked
			// below. As a result, tapping the same question again shows its answer again rather
			// than closing it.
			allViewGone();
			// The cast requires the tag to be a String. For example, "7" leads to the lookup of
			// answer7.
			String strTag = (String) v.getTag();

			// The id is looked up by name at runtime within this fixed package name, not through
			// the generated R constants.
			int resID = getResources().getIdentifier("answer" + strTag, "id", "com.renvevel.aiproforremote.ait.prestigio");
			View answer = (View)findViewById(resID);

			if (answer.getVisibility() == View.GONE) {
				answer.setVisibility(View.VISIBLE);
			} else if (answer.getVisibility() == View.VISIBLE) {
				answer.setVisibility(View.GONE);
			}
		}
	}
}
