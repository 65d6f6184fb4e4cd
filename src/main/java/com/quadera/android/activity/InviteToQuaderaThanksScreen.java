/*
 * Shows a thank-you screen after the user has invited people, and records Localytics and Adjust
 * events when it opens. The user can close the screen or go back to the invite screen. The thanks
 * text is filled in when a StaticValues event is handled on the main thread. That text depends on
 * whether the app is in lite mode.
 */
package com.quadera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.ViewUtils;

public class InviteToQuaderaThanksScreen extends BaseTitleActivity implements View.OnClickListener
{
	/**
	 * Assigned in onCreate, and onEventMainThread writes to it, so it must be set before a
	 * StaticValues event is handled.
	 */
	TextView	thanksText;

	/**
	 * This method implements the click listener
	 * 
	 * @return : void
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btnOk:

				Localytics.tagEvent("1_8_5_TellPeople_Confirm-btnOk");
				
				finish();

			break;
			case R.id.btnInviteMore:

				Localytics.tagEvent("1_8_5_TellPeople_Confirm-btnInviteMore");
				// navigate to activity for share the app
				Intent intent = new Intent(getBaseContext(), InviteToQuadera.class);
				startActivity(intent);

				// Closes this screen after launching InviteToQuadera, so Back from there does not
				// return here.
				finish();

			break;

			default:

			break;
		}
	}

	/**
	 * This method implements the onCreate method of the activity
	 * 
	 * @return : void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_to_quadera_thanks_screen);

		Localytics.tagScreen("1_8_5_TellPeople_Confirm");
		
		Localytics.tagEvent("1_8_5_TellPeople_Confirm");
		
		Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
		
		// add the listeners
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnInviteMore).setOnClickListener(this);

		// Left empty until onEventMainThread supplies the message.
		thanksText = (TextView) findViewById(R.id.tvInviteThanks);

	}

	/**
	 * This method handles on the event for updating the ui
	 * 
	 * @return : void
	 */
	public void onEventMainThread(StaticValues values)
	{
		// Lite mode shows fixed text. Otherwise the friends-join multiplier picks the plural form
		// and fills its placeholder, so a multiplier of 3 yields the plural phrase formatted with
		// 3. That phrase is inserted into the message and also passed as the substring highlighted
		// in red.
		if (!App.isLiteMode())
		{
			// set the thanks message
			ViewUtils.setHighlightedText(thanksText, String.format(getString(R.string.invite_thanks_for_inviting_message),
					getResources().getQuantityString(R.plurals.ticket_tickets, values.getFriendsJoinMultiplierInt(), values.getFriendsJoinMultiplierInt())),
					getResources().getQuantityString(R.plurals.ticket_tickets, values.getFriendsJoinMultiplierInt(), values.getFriendsJoinMultiplierInt()),
					getResources().getColor(R.color.red));
		}
		else
		{
			thanksText.setText(R.string.invite_thanks_for_inviting_message_lite);
		}
	}

}
