/*
 * Shows a dialog fragment with an optional title, HTML message and up to two buttons, and reports
 * the user's choice back to the hosting activity. Static helpers pack every setting into the
 * fragment arguments. onCreateDialog rebuilds the dialog from those arguments, so it survives
 * recreation. The dialog type travels with each callback so one activity can tell several dialogs
 * apart. Callbacks reach the activity only if it implements AlertDialogListener.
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

import com.quadera.android.AppConstants.DialogType;
import com.quadera.android.base.BaseTitleActivity;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Implemented by the hosting activity; each call carries the fragment and the dialog type, and
     * button calls also carry the caller's extra bundle.
     */
    public interface AlertDialogListener {
        void onDialogCancelled(DialogFragment dialogFragment, DialogType dialogId);

        void onDialogPositive(DialogFragment dialogFragment, DialogType dialogId, Bundle extra);

        void onDialogNegative(DialogFragment dialogFragment, DialogType dialogId, Bundle extra);
    }

    /**
     * Restored from the arguments in onCreateDialog, so it is null until the dialog has been
     * created.
     */
    private DialogType dialogId;
    private Bundle data;

    /**
     * Passes no title and lets the caller decide cancelability; the fragment tag includes the
     * dialog type, so each type gets its own tag.
     */
    public static void showAlertWithTitle(BaseTitleActivity activity, String message,
                                          String positiveButtonTitle, String negativeButtonTitle,
                                          DialogType dialogId, Bundle data, boolean cancelable) {
        AlertDialogFragment dialog = newInstance(null, new SpannableString(message), positiveButtonTitle,
                negativeButtonTitle, dialogId, data, cancelable);
        dialog.show(activity.getSupportFragmentManager(), "ALERT_DIALOG_FRAGMENT_" + dialogId.toString());
    }

    /**
     * Always cancelable, unlike showAlertWithTitle.
     */
    public static void showAlertWithMessage(BaseTitleActivity activity, String title, CharSequence message,
                                            String positiveButtonTitle, String negativeButtonTitle,
                                            DialogType dialogId, Bundle data) {
        AlertDialogFragment dialog = newInstance(title, new SpannableString(message), positiveButtonTitle,
                negativeButtonTitle, dialogId, data, true);
        dialog.show(activity.getSupportFragmentManager(), "ALERT_DIALOG_FRAGMENT_" + dialogId.toString());
    }

    private static AlertDialogFragment newInstance(String title, CharSequence message,
                                                   String positiveButtonTitle, String negativeButtonTitle,
                                                   DialogType dialogId, Bundle data, boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequence("message", message);
        args.putString("positiveButtonTitle", positiveButtonTitle);
        args.putString("negativeButtonTitle", negativeButtonTitle);
        // The enum is stored by ordinal and read back with values()[ordinal], so reordering
        // DialogType constants changes which type a restored dialog reports.
        args.putInt("dialogId", dialogId.ordinal());
        args.putBundle("data", data);
        args.putBoolean("cancelable", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reports cancellation by back key or outside touch to the activity when it implements the
        // listener.
        if (getActivity() != null && getActivity() instanceof AlertDialogListener) {
            ((AlertDialogListener) getActivity()).onDialogCancelled(AlertDialogFragment.this, dialogId);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        CharSequence message = getArguments().getCharSequence("message");
        String positiveButtonTitle = getArguments().getString("positiveButtonTitle");
        String negativeButtonTitle = getArguments().getString("negativeButtonTitle");
        // Reads all settings back from the arguments, which the system keeps across recreation,
        // and caches the type and extra data in fields for the callbacks.
        dialogId = DialogType.values()[getArguments().getInt("dialogId")];
        data = getArguments().getBundle("data");
        boolean cancelable = getArguments().getBoolean("cancelable");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            // The message is parsed as HTML, so tags in it are rendered and literal angle brackets
            // must be escaped.
            builder.setMessage(Html.fromHtml(message.toString()));
        }
        // A null title omits that button entirely; an empty string still creates it.
        if (positiveButtonTitle != null) {
            builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    // A listening activity is left to dismiss the dialog itself; without a
                    // listener the dialog just closes.
                    if (getActivity() != null && getActivity() instanceof AlertDialogListener) {
                        ((AlertDialogListener) getActivity()).onDialogPositive(AlertDialogFragment.this, dialogId, data);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        if (negativeButtonTitle != null) {
            builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null && getActivity() instanceof AlertDialogListener) {
                        ((AlertDialogListener) getActivity()).onDialogNegative(AlertDialogFragment.this, dialogId, data);
                    }
                    // Unlike the positive button, the negative button always dismisses after
                    // notifying.
                    dismiss();
                }
            });
        }
        final AlertDialog alertDialog = builder.create();
        // setCancelable covers back key and cancellation through the fragment, while the
        // outside-touch flag is set on the dialog separately.
        setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        if (!cancelable) {
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the back key so a non-cancelable dialog cannot be closed that way.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        return alertDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // FragmentManager throws IllegalStateException when a fragment is shown after the
            // activity saved its state; the exception is swallowed and the dialog is skipped.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // Do nothing. Dialog will not be shown.
        }
    }

}
