package com.quadera.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;

public class WelcomeStory extends BaseTitleActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_story);
		int friends = getIntent().getIntExtra("friends_number_to_win", 0);
		((TextView) findViewById(R.id.tvWelcomeStory)).setText(
				getResources().getQuantityString(R.plurals.welcome_story_friends_to_win, friends, friends));
		findViewById(R.id.btWelcomeStoryDone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
