/*
 * Confirmation screen after an email claim succeeds. It sets the confirmation title, wires two
 * buttons in onCreateView, and in onClick either shares a "you won" text or finishes the host
 * activity.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.util.AppUtils;

public final class PaypalConfirmFragment extends BaseFragment implements OnClickListener {

    @Override
    public final void onClick(View view) {
        // Only the two buttons wired in onCreateView reach this switch; other ids do nothing.
        switch (view.getId()) {
            case R.id.btCollectBankConfirmShare:

                // The text is shared through AppUtils.shareText, with the app name and the win
                // message.
                AppUtils.shareText(
                        getActivity(),
                        getString(R.string.quadera),
                        getString(R.string.share_text_you_won));

                break;
            case R.id.btCollectBankConfirmBack:

                // Finishing the activity ends the collect flow rather than returning to the email
                // form.
                getActivity().finish();

                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The title is replaced as soon as this fragment is created.
        super.onCreate(savedInstanceState);

        // set activity title
        getActivity().setTitle(R.string.collect_confirmation_title);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_prize_paypal_confirm, container,
                false);

        // add button listeners
        view.findViewById(R.id.btCollectBankConfirmBack).setOnClickListener(this);
        view.findViewById(R.id.btCollectBankConfirmShare).setOnClickListener(this);

        return view;
    }
}
