/*
 * Main settings menu. Each row's click opens another screen; most open SettingsControler with a
 * different int under "settings_fragment_key" for each row, for example 3 for privacy and 4 for
 * notifications. onCreateView wires the rows, adds a like button to its container and hides the
 * sharing items when sharing is off. onResume reloads the name and profile image from
 * SettingsPrefs every time the screen comes back, so edits made on the profile screen appear.
 * onEventMainThread fills the referral text from a StaticValues object.
 */
package com.quadera.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.ContactsSettings;
import com.quadera.android.activity.InviteToQuadera;
import com.quadera.android.activity.SettingsControler;
import com.quadera.android.activity.SettingsUserProfile;
import com.quadera.android.activity.Stickers;
import com.quadera.android.activity.UrlView;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.ImageFramesClipping;

public final class SettingsFragment extends BaseFragment implements View.OnClickListener {

	// views
	private ImageFramesClipping profileImageView;

	private TextView userNameView;

	private TextView phoneNumberView;

	private TextView tellWorldView;

	/**
	 * Called when facebook button clicked.
	 */
	private View.OnClickListener facebookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Intent intent;
			try {
				getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
			} catch (final Exception e) {
				intent = new Intent(getActivity(), UrlView.class);
				intent.putExtra("url_web_view_value", 12);
				intent.putExtra("url_custom", getString(R.string.settings_like_facebook_url));
				intent.putExtra("url_custom_title", getString(R.string.settings_like_facebook_url_title));
			}

			SettingsFragment.this.startActivity(intent);
		}
	};

	@Override
	public final void onClick(final View view) {
		// intent is assigned at most once per branch; rows that need no extras build their Intent
		// inline instead.
		final Intent intent;

		switch (view.getId()) {
		case R.id.setBtnEdit:
			startActivity(new Intent(getActivity(), SettingsUserProfile.class));
			break;
		case R.id.setShare:
			// setShare and setInvite open the same screen, but only setShare records an analytics
			// event.
			Localytics.tagEvent("8_1_Settings-setShare");
			startActivity(new Intent(getActivity(), InviteToQuadera.class));
			break;
		case R.id.setAccount:
			intent = new Intent(getActivity(), SettingsControler.class);
			intent.putExtra("settings_fragment_key", 0);
			startActivity(intent);
			break;
		case R.id.setContacts:
			startActivity(new Intent(getActivity(), ContactsSettings.class));
			break;
		case R.id.setChats:
			intent = new Intent(getActivity(), SettingsControler.class);
			intent.putExtra("settings_fragment_key", 2);
			startActivity(intent);
			break;
		case R.id.setPrivacy:
			intent = new Intent(getActivity(), SettingsControler.class);
			intent.putExtra("settings_fragment_key", 3);
			startActivity(intent);
			break;
		case R.id.setNotifications:
			intent = new Intent(getActivity(), SettingsControler.class);
			intent.putExtra("settings_fragment_key", 4);
			startActivity(intent);
			break;
		case R.id.setMedia:
			intent = new Intent(getActivity(), SettingsControler.class);
			intent.putExtra("settings_fragment_key", 11);
			startActivity(intent);
			break;
		case R.id.setFacebook:
			intent = new Intent(getActivity(), SettingsControler.class);
			intent.putExtra("settings_fragment_key", 10);
			startActivity(intent);
			break;
		case R.id.setStickers:
			startActivity(new Intent(getActivity(), Stickers.class));
			break;
		case R.id.setAbout:
			intent = new Intent(getActivity(), SettingsControler.class);
			intent.putExtra("settings_fragment_key", 6);
			startActivity(intent);
			break;
		case R.id.setHelp:
			intent = new Intent(getActivity(), SettingsControler.class);
			intent.putExtra("settings_fragment_key", 7);
			startActivity(intent);
			break;
		case R.id.llFeedback:
			intent = new Intent(getActivity(), SettingsControler.class);
			intent.putExtra("settings_fragment_key", 9);
			startActivity(intent);
			break;
		case R.id.setInvite:
			startActivity(new Intent(getActivity(), InviteToQuadera.class));
			break;
		default:
			break;
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_settings, container, false);
		profileImageView = (ImageFramesClipping) view.findViewById(R.id.setImgProfile);
		userNameView = (TextView) view.findViewById(R.id.setTxtUsrName);
		phoneNumberView = (TextView) view.findViewById(R.id.setTxtPhoneNbr);
		// The phone number is set once, when the view is created, unlike the name and image, which
		// are refreshed in every onResume.
		phoneNumberView.setText(SettingsPrefs.getStringPref("registration_phone_number", ""));
		view.findViewById(R.id.setBtnEdit).setOnClickListener(this);
		view.findViewById(R.id.setShare).setOnClickListener(this);
		view.findViewById(R.id.setAccount).setOnClickListener(this);
		view.findViewById(R.id.setContacts).setOnClickListener(this);
		view.findViewById(R.id.setChats).setOnClickListener(this);
		view.findViewById(R.id.setPrivacy).setOnClickListener(this);
		view.findViewById(R.id.setNotifications).setOnClickListener(this);
		view.findViewById(R.id.setMedia).setOnClickListener(this);
		view.findViewById(R.id.setFacebook).setOnClickListener(this);
		view.findViewById(R.id.setStickers).setOnClickListener(this);
		view.findViewById(R.id.setAbout).setOnClickListener(this);
		view.findViewById(R.id.setHelp).setOnClickListener(this);
		view.findViewById(R.id.llFeedback).setOnClickListener(this);
		view.findViewById(R.id.setInvite).setOnClickListener(this);
		final LinearLayout likeButtonContainer = (LinearLayout) view.findViewById(R.id.likeButtonContainer);
		// A view's findViewById returns the view itself when the id matches, so this puts the
		// listener on the container, not on a child.
		likeButtonContainer.findViewById(R.id.likeButtonContainer).setOnClickListener(facebookClickListener);

		// The like button is built in code, shares the container's click listener, gets 12dp of
		// right padding and is inserted at child index 1, just after the container's first child.
		final com.facebook.share.internal.LikeButton likeButton = new com.facebook.share.internal.LikeButton(getActivity(), false);
		likeButton.setOnClickListener(facebookClickListener);
		likeButton.setPadding(likeButton.getPaddingLeft(), likeButton.getPaddingTop(), (int) ViewUtils.dpToPx(12f), likeButton.getPaddingBottom());
		likeButtonContainer.addView(likeButton, 1);
		tellWorldView = (TextView) view.findViewById(R.id.tvChatsTellWorld);

		Localytics.tagScreen("8_1_Settings");

		// Both the share row and the tell-the-world text are hidden when sharing is off.
		// onEventMainThread only sets text outside lite mode and never makes the view visible
		// again.
		if (!App.isSharingEnabled()) {
			view.findViewById(R.id.setShare).setVisibility(View.GONE);
			tellWorldView.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Builds the plural "ticket" phrase for the friends-join multiplier; for example, a multiplier
	 * of 3 picks the quantity string for 3 and formats 3 into it. That phrase is put into
	 * chats_tell_the_world and then highlighted in red. In lite mode the text is hidden instead.
	 */
	public final void onEventMainThread(final StaticValues ev) {
		if (!App.isLiteMode()) {
			ViewUtils.setHighlightedText(tellWorldView,
					String.format(getString(R.string.chats_tell_the_world), getResources().getQuantityString(R.plurals.ticket_tickets,
							ev.getFriendsJoinMultiplierInt(), ev.getFriendsJoinMultiplierInt())), getResources().getQuantityString(
							R.plurals.ticket_tickets, ev.getFriendsJoinMultiplierInt(), ev.getFriendsJoinMultiplierInt()),
					getResources().getColor(R.color.red));
		} else {
			tellWorldView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		userNameView.setText(SettingsPrefs.getStringPref("registration_name", ""));

		// decodeFile gives null when the stored path is empty or cannot be decoded. In that case a
		// letter bitmap is drawn from the stored color and name, sized to the profile photo
		// height.
		final Bitmap userImage = BitmapFactory.decodeFile(SettingsPrefs.getStringPref("registration_image", ""));
		if (userImage != null) {
			profileImageView.setImageBitmapAndCancelPreviousRequest(userImage);
		} else {
			profileImageView.setImageBitmapAndCancelPreviousRequest(ViewUtils.createLetterBitmap(SettingsPrefs.getStringPref("registration_color", ""),
					SettingsPrefs.getStringPref("registration_name", ""), "",
					(int) getResources().getDimension(R.dimen.profile_photo_image_height)));
		}
	}
}
