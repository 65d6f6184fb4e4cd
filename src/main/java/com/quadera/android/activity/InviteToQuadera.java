/*
 * Lets the user choose how to send an invitation: email, SMS, copying to the clipboard, or one of
 * the installed share apps that InviteUtils lists. onCreate builds the app rows by matching that
 * list against activities that accept a plain-text share and then an image share. It also reads
 * the invitation mode: 0 means a single contact, and any other value means the general flow.
 * onClick either sends at once or starts a chooser or editor activity for a result, and
 * onActivityResult then finishes or opens the thanks screen according to the request code.
 * chosenMethod is kept in the saved state bundle.
 */
package com.quadera.android.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.Contact;
import com.quadera.android.model.ContactDetail;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.InviteUtils;
import com.quadera.android.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the three fixed buttons and for every inflated app row, so
 * onClick tells them apart by view id and falls back to the row's tag.
 */
public class InviteToQuadera extends BaseTitleActivity implements View.OnClickListener
{
	private View			emailButton;
	private View			smsButton;
	private View			clipboardButton;
	private LinearLayout	appsContainer;
	private TextView		descriptionText;
	private TextView		descriptionText2;
	private TextView		messagingAppsSingleText;
	private View			messagingAppsHeader;

	/**
	 * Only read when invitationMode is 0; onCreate finishes the activity if it is null in that
	 * mode.
	 */
	private Contact			contact;
	/**
	 * 0 means a single contact is being invited and contact is set; any other value, 1 by default,
	 * means recipients are chosen through ChooseToInvite.
	 */
	private int				invitationMode;

	private StaticValues	staticValues;

	/**
	 * 0 for email and 1 for SMS; it tells onActivityResult which channel the ContactDetailChooser
	 * result (request 673) goes to.
	 */
	private int				chosenMethod;

	/**
	 * This method handles the onActivityResult
	 * 
	 * @return : void
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// if choose single item activity
		if (requestCode == 673 && resultCode == RESULT_OK)
		{
			// Reads the detail picked in ContactDetailChooser; its getHeader() value is the
			// address or number that is sent.
			ContactDetail detail = (ContactDetail) data.getSerializableExtra("contact_detail");
			if (detail != null)
			{
				// if we select a email
				if (chosenMethod == 0)
				{
					// chosenMethod was set in onClick just before the chooser started, or restored
					// in onCreate after recreation.
					InviteUtils.sendEmail(this, new String[] { detail.getHeader() });
				}
				// select a sms
				else if (chosenMethod == 1)
				{
					InviteUtils.sendSms(this, new String[] { detail.getHeader() });
				}
			}
		}
		else if (requestCode == 668)
		{
			// after share app we navigate to thanks screen
			Intent intent = new Intent(this, InviteToQuaderaThanksScreen.class);
			// Request 668 is a direct share to one app, and its result code is not checked, so a
			// cancelled share also leads to the thanks screen.
			startActivity(intent);

			// Finishing removes this screen from the back stack, so Back from the thanks screen
			// does not return here.
			finish();
		}
		else if (requestCode == 685)
		{
			// Request 685 comes from ChooseToInvite; only an OK result closes this screen, and a
			// cancel leaves the user here to pick another method.
			if (resultCode == RESULT_OK)
			{
				finish();
			}
		}
		else if (requestCode == 686)
		{
			// Request 686 comes from InviteToQuaderaText, which sets RESULT_OK after starting its
			// own share.
			if (resultCode == RESULT_OK)
			{
				Intent intent = new Intent(this, InviteToQuaderaThanksScreen.class);
				startActivity(intent);

				finish();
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
		// Fixed buttons match by layout id; app rows get generated ids, so they all reach default
		// and are identified by the package name in their tag.
		switch (view.getId())
		{
			case R.id.invBtnEmail:
				// send email
				Localytics.tagEvent("1_8_1_TellPeople_ChooseMethod-invBtnEmail");
				
				// Outside single-contact mode there is no recipient yet, so ChooseToInvite is
				// opened with invitation_method 0 to pick recipients.
				if (invitationMode != 0)
				{
					// start the activity which contains list of the applications for sharing
					Intent intent = new Intent(this, ChooseToInvite.class);
					intent.putExtra("invitation_method", 0);
					startActivityForResult(intent, 685);
				}
				else
				{
					// With several emails the user picks one and the send happens in
					// onActivityResult; with exactly one it is sent at once. An empty list never
					// gets here because onCreate hides the button in that case.
					if (contact.getContactDetailsEmails().size() > 1)
					{
						// Must be set before the chooser starts, since onActivityResult reads it
						// to choose email.
						chosenMethod = 0;

						Intent intent = new Intent(this, ContactDetailChooser.class);
						intent.putExtra("header", getString(R.string.invite_single_email_selection));
						intent.putExtra("contact_details", (Serializable) contact.getContactDetailsEmails());
						startActivityForResult(intent, 673);
					}
					else
					{
						InviteUtils.sendEmail(this, new String[] { contact.getContactDetailsEmails().get(0).getHeader() });

					}
				}

				break;
			case R.id.invBtnSMS:
				// send sms
				Localytics.tagEvent("1_8_1_TellPeople_ChooseMethod-invBtnSMS");
				
				// Same flow as email, with invitation_method 1.
				if (invitationMode != 0)
				{
					// start the activity which contains list of the applications for sharing
					Intent intent = new Intent(this, ChooseToInvite.class);
					intent.putExtra("invitation_method", 1);
					startActivityForResult(intent, 685);
				}
				else
				{
					// Same one-or-many rule as email, applied to phone numbers; the button is
					// hidden when there are none.
					if (contact.getContactDetailsPhoneNumbers().size() > 1)
					{
						chosenMethod = 1;

						Intent intent = new Intent(this, ContactDetailChooser.class);
						intent.putExtra("header", getString(R.string.invite_single_phone_number_selection));
						intent.putExtra("contact_details", (Serializable) contact.getContactDetailsPhoneNumbers());
						startActivityForResult(intent, 673);
					}
					else
					{
						InviteUtils.sendSms(this, new String[] { contact.getContactDetailsPhoneNumbers().get(0).getHeader() });
					}
				}
				break;

			case R.id.invBtnClipboard:

				Localytics.tagEvent("1_8_1_TellPeople_ChooseMethod-invBtnClippborad");
				
				// send to clipboard
				String text = getString(R.string.invite_message_subject);

				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip label is the subject string; the copied text is the generic invite
				// (null package) with its HTML markup removed by Html.fromHtml.
				ClipData clip = ClipData.newPlainText(text, Html.fromHtml(InviteUtils.getInviteText(null, true)).toString());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(this, R.string.invite_copied_to_clipboard, Toast.LENGTH_SHORT).show();

				break;

			default:

				// Each app row carries its package name as tag, set in onCreate.
				String dynamicAppPackage = (String) view.getTag();

				// Packages accepted by isInviteApp are shared to directly; others first go to
				// InviteToQuaderaText, where the message can be edited.
				if (InviteUtils.isInviteApp(dynamicAppPackage))
				{
					Localytics.tagEvent("1_8_1_TellPeople_ChooseMethod" + "-inv" + dynamicAppPackage);

					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(InviteUtils.getInviteText(dynamicAppPackage, true)).toString());
					share.setType("text/plain");
					// setPackage binds the intent to that one app, so no system chooser is shown.
					share.setPackage(dynamicAppPackage);

					for (Pair<String, Integer> p : InviteUtils.imageApps)
					{
						if (p.first.equals(dynamicAppPackage))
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
					
					if (canShare)
					{
						startActivityForResult(share, 668);
					}
					else
					{
						// The fallback is started without a resolve check, so
						// ActivityNotFoundException is caught and reported with a toast.
						try
						{
							Intent share2 = new Intent();
							share2.setAction(Intent.ACTION_SEND);
							share2.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(InviteUtils.getInviteText(dynamicAppPackage, true)).toString());
							share2.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://com.quadera.android/2131230724"));
							share2.setType("image/*");
							share2.setPackage(dynamicAppPackage);
							startActivityForResult(share2, 668);
						}
						catch (ActivityNotFoundException ex)
						{
							Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.no_application_found), Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					// is not from default invitation application
					Intent intent = new Intent(this, InviteToQuaderaText.class);
					intent.putExtra("INVITE_TO_QUADERA_APP_PACKAGE", dynamicAppPackage);
					intent.putExtra("INVITE_TO_QUADERA_APP_NAME", InviteUtils.getInviteAppName(dynamicAppPackage));
					startActivityForResult(intent, 686);
				}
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
		setContentView(R.layout.activity_invite_to_quadera);

		Localytics.tagScreen("1_8_1_TellPeople_ChooseMethod");
		
		// add the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		refreshActionBar();

		// get the default invitation actions
		emailButton = findViewById(R.id.invBtnEmail);
		smsButton = findViewById(R.id.invBtnSMS);
		appsContainer = (LinearLayout) findViewById(R.id.appsContainer);
		clipboardButton = findViewById(R.id.invBtnClipboard);
		descriptionText = (TextView) findViewById(R.id.txtInviteDescription);
		descriptionText2 = (TextView) findViewById(R.id.txtInviteDescription2);
		messagingAppsSingleText = (TextView) findViewById(R.id.txtMessagingAppsSingle);
		messagingAppsHeader = findViewById(R.id.viewMessagingAppsHeader);

		((TextView) emailButton.findViewById(R.id.txtMethod)).setText(getString(R.string.invite_email));
		((TextView) smsButton.findViewById(R.id.txtMethod)).setText(getString(R.string.invite_sms));
		((TextView) clipboardButton.findViewById(R.id.txtMethod)).setText(getString(R.string.invite_copy_to_clipboard));

		((ImageView) emailButton.findViewById(R.id.imgMethod)).setImageResource(R.drawable.ic_other_inviteviaemail_normal);
		((ImageView) smsButton.findViewById(R.id.imgMethod)).setImageResource(R.drawable.ic_other_inviteviasms_normal);
		((ImageView) clipboardButton.findViewById(R.id.imgMethod)).setImageResource(R.drawable.ic_other_copytoclipboard_normal);

		// get the other share applications
		Intent share = new Intent();
		// First pass: apps that accept a plain-text ACTION_SEND.
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(InviteUtils.getInviteText(null, true)).toString());
		share.setType("text/plain");

		PackageManager pm = getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that an implicit start of this intent could
		// reach.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

		// Packages that already have a row; both passes share it, so an app that accepts both text
		// and images appears once.
		List<String> addedApps = new ArrayList<String>();

		// Rows follow the order of getInviteApps(), not the resolver order; each pair is (display
		// name, package name). An app with several matching activities still gets one row, because
		// addedApps is checked first.
		for (int i = 0; i < InviteUtils.getInviteApps().size(); i++)
		{
			Pair<String, String> pair = InviteUtils.getInviteApps().get(i);
			for (final ResolveInfo app : resInfo)
			{
				String packageName = app.activityInfo.packageName;
				boolean alreadyAdded = false;
				for (String addedPackage : addedApps)
				{
					if (addedPackage.equals(packageName))
					{
						alreadyAdded = true;
						break;
					}
				}

				if (packageName != null && packageName.equals(pair.second) && !alreadyAdded)
				{
					addedApps.add(packageName);

					View applicationItem = LayoutInflater.from(this).inflate(R.layout.list_item_invite_to_quadera, null, false);
					// A generated id keeps rows distinct from the fixed button ids, so onClick
					// routes them to its default branch.
					applicationItem.setId(View.generateViewId());
					((TextView) applicationItem.findViewById(R.id.txtMethod)).setText(pair.first);

					Drawable icon = null;
					try
					{
						// If the package cannot be found, the row keeps the layout's default icon.
						icon = getPackageManager().getApplicationIcon(packageName);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						//nothing happen
					}

					if (icon != null)
					{
						((ImageView) applicationItem.findViewById(R.id.imgMethod)).setImageDrawable(icon);
					}

					// The tag carries the package name to onClick.
					applicationItem.setTag(packageName);
					applicationItem.setOnClickListener(this);
					appsContainer.addView(applicationItem);
				}
			}
		}

		// get the other share applications
		share = new Intent();
		// Second pass: apps that resolve only for an image share. Rows already added are skipped,
		// so these rows come after all the text-capable apps.
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(InviteUtils.getInviteText(null, true)).toString());
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://com.quadera.android/2131230724"));
		share.setType("image/*");

		List<ResolveInfo> resInfo2 = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

		for (int i = 0; i < InviteUtils.getInviteApps().size(); i++)
		{
			Pair<String, String> pair = InviteUtils.getInviteApps().get(i);
			for (final ResolveInfo app : resInfo2)
			{
				String packageName = app.activityInfo.packageName;
				boolean alreadyAdded = false;
				for (String addedPackage : addedApps)
				{
					if (addedPackage.equals(packageName))
					{
						alreadyAdded = true;
						break;
					}
				}

				if (packageName != null && packageName.equals(pair.second) && !alreadyAdded)
				{
					addedApps.add(packageName);

					View applicationItem = LayoutInflater.from(this).inflate(R.layout.list_item_invite_to_quadera, null, false);
					applicationItem.setId(View.generateViewId());
					((TextView) applicationItem.findViewById(R.id.txtMethod)).setText(pair.first);

					Drawable icon = null;
					try
					{
						icon = getPackageManager().getApplicationIcon(packageName);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						//nothing happen
					}

					if (icon != null)
					{
						((ImageView) applicationItem.findViewById(R.id.imgMethod)).setImageDrawable(icon);
					}

					applicationItem.setTag(packageName);
					applicationItem.setOnClickListener(this);
					appsContainer.addView(applicationItem);
				}
			}
		}

		// get the invitation mode
		invitationMode = getIntent().getIntExtra("invitation_mode", 1);

		// if mode is single
		if (invitationMode == 0)
		{
			// get the single contact
			contact = (Contact) getIntent().getSerializableExtra("contact");

			// Single mode cannot work without a contact; returning here also skips the listener
			// setup below.
			if (contact == null)
			{
				finish();
				return;
			}

			setTitle(getString(R.string.activity_invite_to_quadera_single));

			// if there are no emails remove the buttons
			if (contact.getContactDetailsEmails() == null || contact.getContactDetailsEmails().size() == 0)
			{
				emailButton.setVisibility(View.GONE);
			}

			// if there are no phone numbers remove the buttons
			if (contact.getContactDetailsPhoneNumbers() == null || contact.getContactDetailsPhoneNumbers().size() == 0)
			{
				smsButton.setVisibility(View.GONE);
			}

			// Single mode swaps the general description and header for the single-mode text.
			descriptionText.setVisibility(View.GONE);
			messagingAppsHeader.setVisibility(View.GONE);
			messagingAppsSingleText.setVisibility(View.VISIBLE);
		}
		// if mode is multiple
		else
		{
			setTitle(getString(R.string.activity_invite_to_quadera));
		}

		emailButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		clipboardButton.setOnClickListener(this);

		if (savedInstanceState != null)
		{
			// Restores the channel for a ContactDetailChooser result that arrives after
			// recreation.
			chosenMethod = savedInstanceState.getInt("chosen_invitation_method");
		}
	}

	/**
	 * This method handles on the event for updating the ui
	 * 
	 * @return : void
	 */
	public void onEventMainThread(StaticValues values)
	{
		staticValues = values;

		// In lite mode both description texts are hidden instead of filled.
		if (!App.isLiteMode())
		{
			// set the description
			ViewUtils.setHighlightedText(descriptionText,
					String.format(getString(R.string.invite_description),
							getResources().getQuantityString(R.plurals.ticket_tickets, values.getFriendsJoinMultiplierInt(), values.getFriendsJoinMultiplierInt())),
					getResources().getQuantityString(R.plurals.ticket_tickets, values.getFriendsJoinMultiplierInt(), values.getFriendsJoinMultiplierInt()),
					getResources().getColor(R.color.red));
			// The second text is HTML formatted with the app's default locale; its links are
			// rewired below.
			descriptionText2.setText(Html.fromHtml(String.format(AppConstants.defaultLocale, getString(R.string.invite_description_2), getString(R.string.url_invite_tips))));
			// LinkMovementMethod is what makes the link spans respond to taps.
			descriptionText2.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence txt = descriptionText2.getText();

			// replace the url spans so the links open in the in-app web view
			if (txt instanceof Spannable)
			{
				int end = txt.length();
				Spannable sp = (Spannable) descriptionText2.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(txt);
				// The builder copies the text with all its spans, and clearSpans drops every one
				// of them; only the former URLSpans are added back, as InviteUrlSpan over the same
				// start and end.
				style.clearSpans();
				for (URLSpan url : urls)
				{
					InviteUrlSpan myURLSpan = new InviteUrlSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				descriptionText2.setText(style);
			}
		}
		else
		{
			descriptionText.setVisibility(View.GONE);
			descriptionText2.setVisibility(View.GONE);
		}
	}

	/**
	 * Stands in for URLSpan so that a tapped link opens in UrlView instead of being passed to an
	 * outside viewer.
	 */
	private final class InviteUrlSpan extends ClickableSpan
	{
		private String	url;

		InviteUrlSpan(String url)
		{
			this.url = url;
		}

		@Override
		public final void onClick(View widget)
		{
			// Passes the link under url_custom and sets url_web_view_value to that same key name.
			Intent intent = new Intent(getBaseContext(), UrlView.class);
			intent.putExtra("url_web_view_value", "url_custom");
			intent.putExtra("url_custom", url);
			startActivity(intent);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps chosenMethod so that a chooser result arriving after recreation still goes to the
		// right channel.
		outState.putInt("chosen_invitation_method", chosenMethod);
	}

}
