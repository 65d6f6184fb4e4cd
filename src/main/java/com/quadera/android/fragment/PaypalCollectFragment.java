/*
 * Claims a prize by email. The yes and no buttons switch between the section with the email fields
 * and the alternative section. Confirm checks the email format and that both fields match, then
 * shows progress and calls XMPPService.claimPrize with the email. onSuccess swaps in
 * PaypalConfirmFragment and hides the keyboard, and onError shows a toast; both run on the UI
 * thread.
 */
package com.quadera.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.CollectPrizeDetails;
import com.quadera.android.base.BackgroundTask.ResultCallback;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.util.AppUtils;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.XMPPService;

public final class PaypalCollectFragment extends BaseFragment implements OnClickListener,
        ResultCallback {

    /**
     * The first field is checked for format, and the second must equal it exactly.
     */
    private EditText emailField, emailConfirmField;

    /**
     * Whichever of the two buttons matches the visible section is disabled, so the other one is
     * the only way to switch.
     */
    private Button noButton, yesButton;

    /**
     * Both sections start hidden until yes or no is tapped.
     */
    private View accountLayout, noAccountLayout;

    /**
     * Read from the "collect_prize_id_key" argument and sent as the first claim argument.
     */
    private String prizeId;

    @Override
    public final void onError(Exception exception) {
        // Runs on the UI thread only while an activity is attached. The form stays filled in so
        // the user can confirm again.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    ProgressDialogFragment.hideProgress((BaseTitleActivity) getActivity());
                    Toast.makeText(App.getInstance(),
                            getString(R.string.collect_prize_claim_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public final void onSuccess(Object object) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public final void run() {

                    // The cast requires a CollectPrizeDetails host. The keyboard is closed because
                    // the email fields may still hold focus.
                    ProgressDialogFragment.hideProgress((BaseTitleActivity) getActivity());

                    // replace current fragment with the confirmation fragment

                    ((CollectPrizeDetails) getActivity()).showFragment(new PaypalConfirmFragment(),
                            "collect_prize_paypal_confirm");

                    // close the keyboard if open
                    View currentFocus = getActivity().getCurrentFocus();
                    if (currentFocus != null) {
                        ((InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                currentFocus.getWindowToken(), 0);
                    }
                }
            });
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // Shows the email section and lets the user switch back with the no button.
            case R.id.btPaypalYes:

                accountLayout.setVisibility(View.VISIBLE);
                noAccountLayout.setVisibility(View.GONE);

                noButton.setEnabled(true);
                yesButton.setEnabled(false);

                break;
            // Shows the other section and disables no, leaving yes enabled.
            case R.id.btPaypalNo:

                accountLayout.setVisibility(View.GONE);
                noAccountLayout.setVisibility(View.VISIBLE);

                noButton.setEnabled(false);
                yesButton.setEnabled(true);

                break;
            // Cancel and ok both finish the host activity.
            case R.id.btPaypalCancel:

                getActivity().finish();

                break;
            case R.id.btPaypalConfirm:

                String email = emailField.getText().toString();

                // An invalid format puts the error on the first field, and no request is sent.
                if (!AppUtils.isValidEmail(email)) {
                    emailField.setError(getString(R.string.collect_donation_email_invalid));
                } else {

                    // both emails must match
                    if (email.equals(emailConfirmField.getText().toString())) {

                        ProgressDialogFragment
                                .showProgress(
                                        (BaseTitleActivity) getActivity(),
                                        getString(R.string.collect_prize_claim_in_progress));

                        // The literal "50" and the entered email are the last two claim arguments.
                        XMPPService.claimPrize(prizeId, "50", email, this);

                    } else {
                        emailConfirmField.setError(getString(R.string.collect_donation_email_invalid));
                    }
                }

                break;
            case R.id.btPaypalOk:

                getActivity().finish();

                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set activity title
        getActivity().setTitle(R.string.collect_paypal_title);

        if (getArguments() != null) {
            prizeId = getArguments().getString("collect_prize_id_key");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_prize_paypal, container, false);

        // add buttons listener

        view.findViewById(R.id.btPaypalCancel).setOnClickListener(this);
        // noButton and yesButton are assigned inline while their listeners are set; onClick
        // depends on them.
        view.findViewById(R.id.btPaypalConfirm).setOnClickListener(this);
        (noButton = ((Button) view.findViewById(R.id.btPaypalNo))).setOnClickListener(this);
        (yesButton = ((Button) view.findViewById(R.id.btPaypalYes))).setOnClickListener(this);
        view.findViewById(R.id.btPaypalOk).setOnClickListener(this);

        emailField = (EditText) view.findViewById(R.id.etPaypalEmail);
        emailConfirmField = (EditText) view.findViewById(R.id.etPaypalEmailConfirm);

        accountLayout = view.findViewById(R.id.llPaypalAccount);
        noAccountLayout = view.findViewById(R.id.llPaypalNoAccount);

        // Neither section is visible at first, so the user has to answer yes or no.
        accountLayout.setVisibility(View.GONE);
        noAccountLayout.setVisibility(View.GONE);

        return view;

    }

}
