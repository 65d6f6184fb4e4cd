/*
 * Shows and edits the notification preferences. onCreateView sets the switches and the two value
 * rows from SettingsPrefs, and each switch toggle or confirmed dialog writes straight back to
 * SettingsPrefs, so there is no separate save step. Tapping the tone row lists the system
 * notification tones plus the app's own default sound in a single-choice dialog. Tapping an item
 * there plays it through onItemSelected, and confirming stores its URI through onPositiveClick.
 * The preview row opens a choice dialog whose bundle carries action 200, which onPositiveClick
 * uses to tell that result apart from the tone dialog.
 */
package com.quadera.android.fragment;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.NotificationTone;
import com.quadera.android.util.NotificationHelper;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.DialogInsideFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public final class NotificationSettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DialogInsideFragment.DialogCallback, DialogInsideFragment.DialogItemSelectedCallback {

	// views
	private CompoundButton allNotificationsSwitch;

	private CompoundButton chatPaneSoundsSwitch;

	private CompoundButton notificationSoundsSwitch;

	private TextView previewValueView;

	private TextView toneValueView;

	private CompoundButton vibrateSwitch;

	private CompoundButton lightSwitch;

	/**
	 * Called when user clicks positive button.
	 */
	@Override
	public final void onPositiveClick(final AppConstants.DialogType type, final Bundle args) {
		// Only the tone dialog is recognised by its type. Any other confirmation is read through
		// the "action" int in args, which only the preview row in onClick sets up.
		if (AppConstants.DialogType.PICK_NOTIFICATION_TONE.equals(type)) {

			if (args != null) {
				// "selected" holds the NotificationTone chosen in the dialog. If it is missing,
				// nothing is stored and the label is left as it was.
				final Object parcelable = args.get("selected");
				if (parcelable != null) {
					final Uri tone = ((NotificationTone) parcelable).getUri();

					// A tone without a URI falls back to the default sound URI. For a real URI,
					// the analytics attribute is "true" only when the pick equals the app's
					// default sound.
					if (tone != null) {
						SettingsPrefs.putStringPref("settings_notifi_tone_key_new", tone.toString());
						final android.support.v4.util.ArrayMap<String, String> attributes = new android.support.v4.util.ArrayMap<String, String>();
						attributes.put("quadera", String.valueOf(tone.equals(NotificationHelper.getDefaultSoundUri())));
						Localytics.tagEvent("NotificationToneChanged", attributes);
					} else {
						SettingsPrefs.putStringPref("settings_notifi_tone_key_new",
								NotificationHelper.getDefaultSoundUri().toString());
					}

					// updateToneTitle can overwrite the value just stored: if the chosen file no
					// longer exists, it resets the preference to the default sound.
					updateToneTitle(tone);
				}
			}

		} else {

			switch (args.getInt("action")) {
			case 200:
				// The index picks the label from the same settings_notifi_preview array the dialog
				// listed, so the stored int and the shown text stay in step. For example, index 1
				// stores 1 and shows the array's second string.
				final int idx = args.getInt("selected_position", 0);
				SettingsPrefs.putIntPref("settings_notifi_preview_key", idx);
				previewValueView.setText(getResources().getStringArray(R.array.settings_notifi_preview)[idx]);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called when user clicks negative button.
	 */
	@Override
	public final void onNegativeClick(final AppConstants.DialogType type) {
	}

	@Override
	public final void onItemSelected(final Object object) {
		// Plays the tapped tone as a sample without storing it; saving the choice is left to
		// onPositiveClick.
		if (object != null) {
			final NotificationTone notificationTone = (NotificationTone) object;
			final Ringtone ringtone = RingtoneManager.getRingtone(getContext(), notificationTone.getUri());

			// getRingtone gives null when the URI cannot be resolved, and a toast reports that
			// instead of playing.
			if (ringtone != null) {
				ringtone.play();
			} else {
				Toast.makeText(getContext(), getString(R.string.settings_tone_cant_played), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
		// Each switch maps to one boolean key, written as soon as the state changes. onCreateView
		// attaches this listener before applying the stored values, so loading can also pass
		// through here and write the same value back.
		switch (compoundButton.getId()) {
		case R.id.swAllNotifications:
			SettingsPrefs.putBooleanPref("settings_notifi_notifications_key", isChecked);
			break;
		case R.id.swNotificationSounds:
			SettingsPrefs.putBooleanPref("settings_notifi_sound_key", isChecked);
			break;
		case R.id.swChatPaneSounds:
			SettingsPrefs.putBooleanPref("settings_notifi_chat_pane_sounds_key", isChecked);
			break;
		case R.id.swVibrate:
			SettingsPrefs.putBooleanPref("settings_notifi_VIBRATE_key", isChecked);
			break;
		case R.id.swLight:
			SettingsPrefs.putBooleanPref("settings_notifi_light_key", isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the value field with the tone name.
	 *
	 * @param tone the tone uri
	 */
	private void updateToneTitle(final Uri tone) {
		// Any URI other than the default sound is shown by its ringtone title when its file
		// exists. If the file is gone, the stored tone is reset to the default and the row shows
		// the app's own name string. The default URI goes straight to that label.
		if (tone == null || !tone.equals(NotificationHelper.getDefaultSoundUri())) {
			if (NotificationHelper.isExistingFile(tone)) {
				final Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), tone);
				// If no Ringtone can be built, the previous text stays and the method still
				// returns without falling through to the default label.
				if (ringtone != null) {
					toneValueView.setText(ringtone.getTitle(getActivity()));
				}
				return;
			} else {
				SettingsPrefs.putStringPref("settings_notifi_tone_key_new", NotificationHelper.getDefaultSoundUri()
						.toString());
			}
		}

		toneValueView.setText(getString(R.string.quadera));
	}

	@Override
	public final void onClick(final View view) {
		switch (view.getId()) {
			case R.id.llTone: {

				// names removes duplicate titles: only the first tone with a given title is kept,
				// and tones with empty titles are skipped.
				final ArrayList<NotificationTone> toneItems = new ArrayList<NotificationTone>();
				final HashSet<String> names = new HashSet<String>();

				final RingtoneManager manager = new RingtoneManager(getActivity());
				manager.setType(RingtoneManager.TYPE_NOTIFICATION);

				final Cursor cursor = manager.getCursor();
				if (cursor != null && cursor.moveToFirst()) {
					do {
						final String name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);

						if (!TextUtils.isEmpty(name) && !names.contains(name)) {
							toneItems.add(new NotificationTone(manager.getRingtoneUri(cursor.getPosition()), name));
							names.add(name);
						}
					} while (cursor.moveToNext());

				}

				// The default sound is added after the duplicate check, so it is always offered
				// even when a system tone has the same title.
				toneItems.add(new NotificationTone(NotificationHelper.getDefaultSoundUri(), getString(R.string.quadera)));

				// The list is sorted by title, ignoring case. An IllegalArgumentException from the
				// sort is reported rather than thrown, and the dialog still opens with the list in
				// whatever order the sort left it.
				try {
					Collections.sort(toneItems, new Comparator<NotificationTone>() {
						@Override
						public int compare(final NotificationTone lhs, final NotificationTone rhs) {
							return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
						}
					});
				} catch (final IllegalArgumentException exception) {
					App.reportException(exception);
				}

				// position stays -1 when the stored URI matches no item, for example a tone that
				// is no longer installed, and -1 is passed on to the dialog as is.
				final Uri currentTone = Uri.parse(SettingsPrefs.getNotificationTone());

				int position = -1;
				for (int i = 0, len = toneItems.size(); i < len; i++) {
					if (currentTone.equals(toneItems.get(i).getUri())) {
						position = i;
						break;
					}
				}

				DialogInsideFragment.showSingleChoiceDialog(this, toneItems, position, R.string.ok,
						R.string.cancel, AppConstants.DialogType.PICK_NOTIFICATION_TONE);
				break;
			}
			case R.id.llPreview: {
				final Bundle args = new Bundle();
				// 200 is the marker that onPositiveClick's switch looks for to recognise the
				// preview result.
				args.putInt("action", 200);
				DialogInsideFragment.showChooseItemsDialog(this, R.string.settings_preview, R.array.settings_notifi_preview,
						SettingsPrefs.getIntPref("settings_notifi_preview_key", 0), args);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_settings_notifications, container, false);

		// Listeners are attached before the stored values are applied further down, so those
		// setChecked calls may reach onCheckedChanged.
		CompoundButton theCompoundButton = (CompoundButton) view.findViewById(R.id.swAllNotifications);
		theCompoundButton.setOnCheckedChangeListener(this);
		allNotificationsSwitch = theCompoundButton;

		theCompoundButton = (CompoundButton) view.findViewById(R.id.swNotificationSounds);
		theCompoundButton.setOnCheckedChangeListener(this);
		notificationSoundsSwitch = theCompoundButton;

		theCompoundButton = (CompoundButton) view.findViewById(R.id.swChatPaneSounds);
		theCompoundButton.setOnCheckedChangeListener(this);
		chatPaneSoundsSwitch = theCompoundButton;

		view.findViewById(R.id.llTone).setOnClickListener(this);

		toneValueView = (TextView) view.findViewById(R.id.tvToneValue);

		theCompoundButton = (CompoundButton) view.findViewById(R.id.swVibrate);
		theCompoundButton.setOnCheckedChangeListener(this);
		vibrateSwitch = theCompoundButton;

		theCompoundButton = (CompoundButton) view.findViewById(R.id.swLight);
		theCompoundButton.setOnCheckedChangeListener(this);
		lightSwitch = theCompoundButton;

		view.findViewById(R.id.llPreview).setOnClickListener(this);

		previewValueView = (TextView) view.findViewById(R.id.tvPreviewValue);

		allNotificationsSwitch.setChecked(SettingsPrefs.getNotificationsEnabled());
		notificationSoundsSwitch.setChecked(SettingsPrefs.getSoundEnabled());
		chatPaneSoundsSwitch.setChecked(SettingsPrefs.getChatPaneSoundsEnabled());
		// Besides setting the label, this may rewrite the stored tone to the default when the
		// stored file no longer exists.
		updateToneTitle(Uri.parse(SettingsPrefs.getNotificationTone()));
		vibrateSwitch.setChecked(SettingsPrefs.getVibrateEnabled());
		lightSwitch.setChecked(SettingsPrefs.getLightEnabled());
		// The stored index is used directly as an array index, so it must stay below the length of
		// settings_notifi_preview.
		previewValueView.setText(getResources().getStringArray(R.array.settings_notifi_preview)[SettingsPrefs
				.getIntPref("settings_notifi_preview_key", 0)]);

		return view;
	}
}
