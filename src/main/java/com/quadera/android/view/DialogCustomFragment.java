/*
 * Builds a dialog from a custom layout whose texts come from the arguments bundle written by the
 * two factory methods. onCreate picks a title-less AppCompat alert style, onCreateView inflates
 * and fills the layout and wires both buttons to onClick, and onClick reports the press to the
 * target fragment through DialogInsideFragment.DialogCallback before dismissing.
 */
package com.quadera.android.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.util.Logger;

public class DialogCustomFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Only the layout and action are stored, so onCreateView finds no strings and the layout keeps
	 * its own texts.
	 */
	public static DialogCustomFragment newAccessDialog() {
		DialogCustomFragment dialog = new DialogCustomFragment();
		Bundle args = new Bundle();
		args.putInt("style", R.layout.dialog_give_access_fb_friends);
		args.putInt("action", 100);
		dialog.setArguments(args);
		return dialog;
	}

	public static DialogCustomFragment newDialog(String title, String message,
			String okText, String cancelText, int action, Integer type) {

		DialogCustomFragment dialog = new DialogCustomFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("ok", okText);
		args.putString("cancel", cancelText);
		// putInt unboxes type, so a null type throws NullPointerException here; a value of 1 later
		// colours the OK button red.
		args.putInt("type", type);
		args.putInt("action", action);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		DialogInsideFragment.DialogCallback target = null;
		try {
			// A target that does not implement the callback is logged and the exception rethrown,
			// so the click fails loudly instead of being ignored.
			target = (DialogInsideFragment.DialogCallback) getTargetFragment();
		} catch (ClassCastException e) {
			Logger.error(this.getClass().getSimpleName(),
					"Callback of this class must be implemented by target fragment!",
					e);
			throw e;
		}

		switch (v.getId()) {
		case R.id.ok:
			// OK reports the first DialogType constant and the whole arguments bundle, not a type
			// chosen by the caller.
			target.onPositiveClick(AppConstants.DialogType.values()[0], getArguments());
			break;
		case R.id.cancel:
			AppConstants.DialogType negativeType = AppConstants.DialogType.values()[0];
			getArguments();
			target.onNegativeClick(negativeType);
			break;
		case Dialog.BUTTON_NEUTRAL:
			AppConstants.DialogType.values();
			getArguments();
			break;
		default:
			break;
		}

		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(DialogFragment.STYLE_NO_TITLE,R.style.AppCompatAlertDialogStyle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		// Falls back to the generic alert layout when no style key was stored, as with newDialog.
		View v = inflater.inflate(args.getInt("style", R.layout.alert_dialog), container, false);

		String titleStr = args.getString("title");
		String messageStr = args.getString("message");
		String okStr = args.getString("ok");
		String cancelStr = args.getString("cancel");

		if (titleStr != null)
			((TextView) v.findViewById(R.id.title)).setText(titleStr);

		if (messageStr != null)
			((TextView) v.findViewById(R.id.message)).setText(messageStr);

		// Every layout used must contain ok and cancel views, since their listeners are attached
		// unconditionally, while title and message are looked up only when a string was supplied.
		View ok = v.findViewById(R.id.ok);
		if (okStr != null)
			((TextView) ok).setText(okStr);
		ok.setOnClickListener(this);
		if (args.getInt("type", 0) == 1)
			((TextView) ok).setTextColor(getResources().getColor(R.color.red));

		View cancel = v.findViewById(R.id.cancel);
		if (cancelStr != null)
			((TextView) cancel).setText(cancelStr);
		cancel.setOnClickListener(this);

		return v;
	}
}
