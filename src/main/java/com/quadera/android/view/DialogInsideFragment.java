/*
 * Shows AlertDialog-based message, confirm and choice dialogs and reports the user's answer to a
 * target fragment. Each static show method passes its options to createDialog, which packs them
 * into the arguments bundle, then sets the target fragment and shows the dialog under a tag built
 * from the dialog type. onCreateDialog unpacks that bundle into an AlertDialog.Builder and
 * restores the dialogType and dialogData fields, which the button and list listeners read when
 * they call back through DialogCallback or DialogItemSelectedCallback. Those listeners therefore
 * depend on onCreateDialog having run first.
 */
package com.quadera.android.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class DialogInsideFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Rebuilt from the stored ordinal in onCreateDialog and passed to every DialogCallback call.
     */
    private AppConstants.DialogType dialogType;
	/**
	 * The caller's data bundle as read back from the arguments; single-choice handlers add the
	 * selection to it before it reaches the target.
	 */
	private Bundle dialogData;

	/**
	 * Used by the list-backed dialog, which hands over the selected list element itself rather
	 * than a bundle.
	 */
	public interface DialogItemSelectedCallback {

		public void onItemSelected(Object object);

	}
	
	/**
	 * The negative callback receives only the type, so any data bundle reaches the target only on
	 * a positive answer or a string-item selection.
	 */
	public interface DialogCallback {

		public void onPositiveClick(AppConstants.DialogType dialogType, Bundle data);
		
		public void onNegativeClick(AppConstants.DialogType dialogType);

	}
	
	/**
	 * this method used to create dialog 
	 */
	private static DialogInsideFragment createDialog(String title, CharSequence message, String[] chooseItems, 
			ArrayList chooseItemsList, boolean singleChoose, int selectedPosition, String positiveButtonTitle,
			String negativeButtonTitle, AppConstants.DialogType dialogId, Bundle data) {

		DialogInsideFragment dialog = new DialogInsideFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putCharSequence("message", message);
		args.putString("positiveButtonTitle", positiveButtonTitle);
		args.putString("negativeButtonTitle", negativeButtonTitle);
		args.putStringArray("chooseItems", chooseItems);
		args.putSerializable("chooseItemsArrayList", chooseItemsList);
		args.putBoolean("singleChoose", singleChoose);
		args.putInt("selected", selectedPosition);
		// The type is stored as its ordinal and read back with DialogType.values(), so the
		// constants' order must match between writing and reading.
		args.putInt("dialogId", dialogId.ordinal());
		args.putBundle("data", data);
		args.putBoolean("cancelable", true);
		dialog.setArguments(args);

		return dialog;
	}

	public static void showChooseItemsDialog(BaseFragment targetFragment,
			                                 int titleResId,
			                                 int chooseItemsResId, 
			                                 int selectedPosition,
			                                 Bundle data) {
		
		// With no positive button, choosing an item is the confirmation: the single-choice
		// listener reports it as a positive click.
		Integer positiveResId = null;
		Integer negativeResId = R.string.cancel;
		AppConstants.DialogType dialogId = AppConstants.DialogType.REMOVE_USER;

		DialogInsideFragment dialog = createDialog(targetFragment.getString(titleResId), 
				           null, 
				           targetFragment.getResources().getStringArray(chooseItemsResId), 
				           null, 
				           true,
				           selectedPosition,
				           positiveResId == null ? null : targetFragment.getString(positiveResId),
				           negativeResId == null ? null : targetFragment.getString(negativeResId),
				           dialogId, 
				           data);
		// The request code is the type's ordinal, as in showSingleChoiceDialog but not
		// showMessageDialog.
		dialog.setTargetFragment(targetFragment, dialogId.ordinal());
		// The tag contains the type's name, so dialogs of different types get different tags, e.g.
		// ALERT_DIALOG_FRAGMENT_REMOVE_USER.
		dialog.show(targetFragment.getFragmentManager(), "ALERT_DIALOG_FRAGMENT_"
				 + dialogId.toString());
	}

	public static void showConfirmDialog(BaseFragment targetFragment,
			CharSequence message, Bundle data) {
		
		 // A title-less Yes/No dialog whose positive answer returns data to the target under the
		 // REMOVE_USER type.
		 showMessageDialog(targetFragment,
				null, 
				message, 
				targetFragment.getString(R.string.yes),
				targetFragment.getString(R.string.no),
				AppConstants.DialogType.REMOVE_USER, data);
	}
	

	public static void showMessageDialog(BaseFragment targetFragment,
			String title, 
			CharSequence message,
			String positiveButtonTitle,
			String negativeButtonTitle,
			AppConstants.DialogType dialogId, 
			Bundle data) {
		
		// An empty or null message becomes null so no message area is shown; onCreateDialog later
		// turns it into a String and parses it as HTML, so spans set by the caller do not survive.
		DialogInsideFragment dialog = createDialog(title, 
				TextUtils.isEmpty(message) ? null : new SpannableString(message),
				null, 
				null, 
				false, 
				-1, 
				positiveButtonTitle,
				negativeButtonTitle,
				dialogId, 
				data);
		// The request code here is the fixed value 2 rather than the type's ordinal.
		dialog.setTargetFragment(targetFragment, 2);
		dialog.show(targetFragment.getFragmentManager(), "ALERT_DIALOG_FRAGMENT_"
				+ dialogId.toString());
	}

	/**
	 * show single choice list dialog
	 */
	public static void showSingleChoiceDialog(BaseFragment targetFragment,
			ArrayList list, int selectedPosition, Integer positiveResId,
			Integer negativeResId, AppConstants.DialogType dialogId) {

		// The title is always the settings tone string and no data bundle is passed; the list
		// listener creates one on first selection.
		DialogInsideFragment dialog = createDialog(targetFragment.getString(R.string.settings_tone), 
				null, 
				null, 
				list, 
				true,
				selectedPosition,
				positiveResId == null ? null : targetFragment.getString(positiveResId),
				negativeResId == null ? null : targetFragment.getString(negativeResId),
				dialogId, 
				null);
		
		dialog.setTargetFragment(targetFragment, dialogId.ordinal());
		dialog.show(targetFragment.getFragmentManager(), "ALERT_DIALOG_FRAGMENT_"
				 + dialogId.toString());
	}

	
	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			getTargetFragment();
		} catch (ClassCastException e) {
			Logger.error(this.getClass().getSimpleName(),
					"Callback of this class must be implemented by target fragment!",
					e);
			throw e;
		}
		// Cancelling by back key or outside touch only dismisses; no callback reaches the target.
		dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		DialogCallback target = null;
		try {
			target = (DialogCallback) getTargetFragment();
		} catch (ClassCastException e) {
			Logger.error(this.getClass().getSimpleName(),
					"Callback of this class must be implemented by target fragment!",
					e);
			throw e;
		}

		// Positive passes type and data, negative only the type; any other button code only
		// dismisses.
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			target.onPositiveClick(dialogType, dialogData);
			break;
		case Dialog.BUTTON_NEGATIVE:
			target.onNegativeClick(dialogType);
			break;
		default:
			break;
		}

		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String title = getArguments().getString("title");
		CharSequence message = getArguments().getCharSequence("message");
		String positiveButtonTitle = getArguments().getString("positiveButtonTitle");
		String negativeButtonTitle = getArguments().getString("negativeButtonTitle");
		final String[] chooseItems = getArguments().getStringArray("chooseItems");
		final Serializable chooseItemsList = getArguments().getSerializable("chooseItemsArrayList");
		boolean singleChoose = getArguments().getBoolean("singleChoose");
		// A missing key gives -1, which leaves no list item checked.
		int selectedPosition = getArguments().getInt("selected", -1);
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
		dialogType = AppConstants.DialogType.values()[getArguments().getInt("dialogId")];
		dialogData = getArguments().getBundle("data");
		final boolean cancelable = getArguments().getBoolean("cancelable");

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);

		// The message is treated as HTML, so markup tags in it are rendered and not shown
		// literally.
		if (!TextUtils.isEmpty(message))
			builder.setMessage(Html.fromHtml(message.toString()));

		// A null title leaves that button out; an empty string still adds one.
		if (positiveButtonTitle != null)
			builder.setPositiveButton(positiveButtonTitle, this);

		if (negativeButtonTitle != null)
			builder.setNegativeButton(negativeButtonTitle, this);

		if (chooseItems != null && chooseItems.length > 0) {
			if (singleChoose) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						DialogCallback target = null;
						try {
							target = (DialogCallback) getTargetFragment();
						} catch (ClassCastException e) {
							Logger.error(this.getClass().getSimpleName(),
									"Callback of this class must be implemented by target fragment!",
									e);
							throw e;
						}

						// Tapping index 1 of items A, B, C stores selected as "B" and
						// selected_position as 1, reports a positive click and closes the dialog.
						dialogData.putString("selected", chooseItems[which]);
						dialogData.putInt("selected_position", which);
						target.onPositiveClick(dialogType, dialogData);
						dismiss();
					}
				};
				builder.setSingleChoiceItems(chooseItems, selectedPosition, listener);
			} else {
				DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
					}
				};
				builder.setMultiChoiceItems(chooseItems, null, listener);
			}
		}

		// Adapter-backed lists use the platform single-choice row layout, so element text comes
		// from each element's toString.
		if (chooseItemsList != null && chooseItemsList instanceof ArrayList) {
			ArrayAdapter adapter = new ArrayAdapter(this.getActivity(),
					android.R.layout.simple_list_item_single_choice, (ArrayList) chooseItemsList);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					DialogItemSelectedCallback target = null;
					try {
						target = (DialogItemSelectedCallback) getTargetFragment();
					} catch (ClassCastException e) {
						Logger.error(this.getClass().getSimpleName(),
								"Callback of this class must be implemented by target fragment!",
								e);
						throw e;
					}

					// Lists shown through showSingleChoiceDialog arrive without a data bundle, so
					// one is created on first selection.
					if (dialogData == null)
						dialogData = new Bundle();

					Object selectedItem = ((ArrayList) chooseItemsList).get(which);
					// Elements must be Serializable or this cast fails; the stored value waits in
					// dialogData for a later positive button, while the target gets the element
					// directly.
					dialogData.putSerializable("selected", (Serializable) selectedItem);
					// No dismiss follows, so the list stays open until a button is pressed or the
					// dialog is cancelled.
					target.onItemSelected(selectedItem);
				}
			};
			builder.setSingleChoiceItems(adapter, selectedPosition, listener);
		}

		AlertDialog dialog = builder.create();
		// Fragment cancelability and outside-touch cancelling are set from the same flag so they
		// cannot disagree.
		setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);

		if (!cancelable)
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					// Consuming the back key stops it from closing a non-cancelable dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK)
						return true;
					else
						return false;
				}
			});

		return dialog;
	}

	@Override
	public void onPause() {
		// Dismissing on pause means the dialog does not come back after the host resumes or is
		// recreated.
		dismiss();
		super.onPause();
	}


	@Override
	public void show(FragmentManager manager, String tag) {
		// Showing after the fragment manager has saved its state throws IllegalStateException; it
		// is caught so the dialog is simply not shown.
		try{
			super.show(manager, tag);
		} catch (java.lang.IllegalStateException e) {}
	}
}
