/*
 * Shows and hides one non-cancelable, indeterminate progress dialog, kept as a fragment under a
 * fixed tag so hideProgress can find it again. The message goes through a static field that is set
 * before show() and read when the dialog is created. Pressing back does not close the dialog; it
 * cancels pending AccountApiClient requests and posts a ProgressCancelledEvent, so whoever listens
 * can react and then call hideProgress. All three static methods do nothing for a null activity.
 */
package com.quadera.android.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.holder.ProgressCancelledEvent;
import com.quadera.android.ws.AccountApiClient;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Static, so the new fragment instance reads the value set just before show(). A dialog
     * recreated later shows whatever message was set last.
     */
    private static String message = "";

    /**
     * Build progress dialog with default message.
     *
     * @param activity activity
     */
    public static void showProgress(final BaseTitleActivity activity) {

        if (null != activity) {
            try {
                message = activity.getString(R.string.loading);
                final ProgressDialogFragment fragment = new ProgressDialogFragment();
                // With the fragment non-cancelable, back and outside touches do not dismiss it;
                // only hideProgress does.
                fragment.setCancelable(false);
                fragment.activity = activity;
                // A fragment transaction after the activity has saved its state throws
                // IllegalStateException. It is printed and no dialog appears.
                fragment.show(activity.getSupportFragmentManager(), "progress_dialog_fragment");
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Build progress dialog with overridden message.
     *
     * @param activity activity
     * @param ms message
     */
    public static void showProgress(final BaseTitleActivity activity, final String ms) {

        if (null != activity) {
            try {
                message = ms;
                // A null or empty message falls back to the default loading text.
                if (TextUtils.isEmpty(ms)) {
                    message = activity.getString(R.string.loading);
                }
                final ProgressDialogFragment fragment = new ProgressDialogFragment();
                fragment.setCancelable(false);
                fragment.activity = activity;
                fragment.show(activity.getSupportFragmentManager(), "progress_dialog_fragment");
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Dismiss progress dialog.
     *
     * @param activity activity
     */
    public static void hideProgress(final BaseTitleActivity activity) {

        if (null != activity) {
            final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment");
            if (fragment != null) {
                final DialogFragment dialogFragment = (DialogFragment) fragment;
                try {
                    // Allowing state loss lets hiding succeed even after the activity has saved
                    // its state.
                    dialogFragment.dismissAllowingStateLoss();
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                }
            }
        }

    } /* END hideProgress */

    /**
     * Set by showProgress and again in onCreateDialog from getActivity, so the back-key handler
     * still has an activity after recreation.
     */
    private BaseTitleActivity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = (BaseTitleActivity) getActivity();
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(mProgressListener);
        return dialog;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Cancels pending requests when back is pressed.
     */
    private final DialogInterface.OnKeyListener mProgressListener = new DialogInterface.OnKeyListener() {
        @Override
        public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
            // Only the key-up half of the back press acts, so one press cancels once.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                AccountApiClient.cancelAll(activity);
                App.getEventBus().post(new ProgressCancelledEvent());
            }
            // Returning false leaves the key unconsumed, yet the non-cancelable dialog stays open.
            return false;
        }
    };
}
