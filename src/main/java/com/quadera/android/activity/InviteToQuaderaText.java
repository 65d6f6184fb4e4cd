/*
 * Shows an editable invite message for one share app; the app's package and display name arrive as
 * intent extras from InviteToQuadera. onCreate fills the editor with the custom text saved for
 * that package, or with the package's default invite text. The Next action in the menu is routed
 * to onClick, which stores any edited text, shares the message to the app, then returns RESULT_OK
 * and finishes.
 */
package com.quadera.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.util.InviteUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;

import java.util.List;

public class InviteToQuaderaText extends BaseTitleActivity implements View.OnClickListener,View.OnTouchListener
{
	private EditText	messageEdit;

	/**
	 * Send the invitation
	 * 
	 * @return void
	 */
	private void sendInvitation(String appPackage,String text)
	{
		Localytics.tagEvent("1_8_1_TellPeople_ChooseMethod" + "-inv" + appPackage);
		
		// The text is formatted once here and reused by both the direct intent and the fallback
		// intent.
		text = ViewUtils.formatInviteText(text);
		
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text).toString());
		share.setType("text/plain");
		// Same direct-share logic as InviteToQuadera: the intent is bound to one package, and
		// packages in imageApps get an attached image.
		share.setPackage(appPackage);
		
		for(Pair<String,Integer> p : InviteUtils.imageApps)
		{
			if(p.first.equals(appPackage))
			{
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://com.quadera.android/" + p.second));
				share.setType("image/*");
				break;
			}
		}
		
		
		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
		
		boolean canShare = false;
		if (infos.size() > 0)
		{
			canShare = true;
		}
		
		if(canShare)
		{
			// This class has no onActivityResult, and onClick finishes it right after this call,
			// so the 668 result is not handled here.
			startActivityForResult(share, 668);
		}
		else
		{
			try
			{
				Intent share2 = new Intent();
				share2.setAction(Intent.ACTION_SEND);
				share2.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text).toString());
				share2.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://com.quadera.android/2131230724"));
				share2.setType("image/*");
				share2.setPackage(appPackage);
				startActivityForResult(share2, 668);
			}
			catch (ActivityNotFoundException ex)
			{
			    Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.no_application_found), Toast.LENGTH_LONG).show();
			}
		}
	}
	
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
				
				String text = messageEdit.getText().toString();
				// we save the custom text
				String customText = SettingsPrefs.getInviteCustomText(getIntent().getStringExtra("INVITE_TO_QUADERA_APP_PACKAGE"));
				// Saves the edit under invite_custom_text_<package> only when it differs from both
				// the default text and the text already saved. Untouched defaults are therefore
				// never stored, and an unchanged resend writes nothing. The stored text excludes
				// the suffix string appended when sending.
				if(!text.equals(InviteUtils.getInviteText(getIntent().getStringExtra("INVITE_TO_QUADERA_APP_PACKAGE"), false)) && (TextUtils.isEmpty(customText) || !customText.equals(text)))
				{
					SettingsPrefs.putStringPref("invite_custom_text_" + getIntent().getStringExtra("INVITE_TO_QUADERA_APP_PACKAGE"), text);
				}
				
				// after for sending the message we navigate to thanks screen
				sendInvitation(getIntent().getStringExtra("INVITE_TO_QUADERA_APP_PACKAGE"),text + " " + getString(R.string.invite_to_quadera_text_www));
				
				// navigate to thanks activity
				setResult(RESULT_OK);
				// RESULT_OK makes InviteToQuadera (request 686) open the thanks screen and close.
				// It is set whether or not the share actually started.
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
		setContentView(R.layout.activity_invite_to_quadera_text);

		// add the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		refreshActionBar();

		messageEdit = (EditText) findViewById(R.id.etTextInvite);
		// The touch listener lets the multi-line field scroll inside its scrolling parent.
		messageEdit.setOnTouchListener(this);
		
		// try to get the message of the application
		String customText = SettingsPrefs.getInviteCustomText(getIntent().getStringExtra("INVITE_TO_QUADERA_APP_PACKAGE"));
		// A saved custom text for this package takes precedence over the default invite text.
		if(TextUtils.isEmpty(customText))
		{
			messageEdit.setText(InviteUtils.getInviteText(getIntent().getStringExtra("INVITE_TO_QUADERA_APP_PACKAGE"), false));
		}
		else
		{
			messageEdit.setText(customText);
		}
		
		((TextView) findViewById(R.id.tvInviteTitle)).setText(String.format(getString(R.string.invite_to_quadera_header_text), getIntent().getStringExtra("INVITE_TO_QUADERA_APP_NAME")));
	}

	/**
	 * This method create the options menu
	 * @return : boolean this method create the items in the action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.invite_to_quadera_text, menu);

		// The Next item uses a custom action view, so its btnOk needs this activity as its
		// listener; onClick then matches it by id.
		menu.findItem(R.id.menu_invite_text_next).getActionView().findViewById(R.id.btnOk).setOnClickListener(this);
		
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (view.getId())
		{
			case R.id.etTextInvite:

				// let the text field scroll inside its scrolling parent
				view.getParent().requestDisallowInterceptTouchEvent(true);

				// The parent may not intercept touches while a gesture is on the field, and it is
				// released on ACTION_UP, so the field's own scrolling gets the drag.
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_UP:
						view.getParent().requestDisallowInterceptTouchEvent(false);
					break;
						
				}

			break;
		}

		// Returning false leaves the normal EditText handling of the touch in place.
		return false;
	}
}
