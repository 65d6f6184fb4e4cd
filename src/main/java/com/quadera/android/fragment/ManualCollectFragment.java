/*
 * Claims a prize that needs no choice from the user. onCreate reads the prize id, and
 * onEventMainThread finds the matching MyPrize, keeps it and writes a subtitle with its amount and
 * date, with the amount highlighted. The send button shows a progress dialog and calls
 * XMPPService.claimPrize with this fragment as the callback. On success the id and the stored
 * MyPrize are handed to ManualConfirmFragment through its arguments; on error a toast appears.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.CollectPrizeDetails;
import com.quadera.android.base.BackgroundTask.ResultCallback;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.MyPrize;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.XMPPService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ManualCollectFragment extends BaseFragment implements OnClickListener,
        ResultCallback {

    /**
     * Read from the "collect_prize_id_key" argument in onCreate. It is used both for matching and
     * for the claim.
     */
    String prizeId;

    /**
     * Set only in onEventMainThread. If no matching status has arrived before the claim succeeds,
     * it is null, and the confirmation screen then shows no subtitle.
     */
    MyPrize prize;

    private TextView subTitle;

    @Override
    public final void onError(Exception exception) {
        if (getActivity() != null) {
            // Runs on the UI thread and only while an activity is attached. The progress dialog is
            // closed before the toast.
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
            // Same guard and UI-thread switch as onError.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public final void run() {

                    ProgressDialogFragment.hideProgress((BaseTitleActivity) getActivity());

                    // replace current fragment with the confirmation fragment

                    CollectPrizeDetails activity = (CollectPrizeDetails) getActivity();
                    Fragment fragment = new ManualConfirmFragment();
                    Bundle bundle = new Bundle();
                    // These keys are the ones ManualConfirmFragment reads. putSerializable
                    // requires MyPrize to be Serializable.
                    bundle.putString("collect_prize_id_key", prizeId);
                    bundle.putSerializable("collect_prize_item_key", prize);
                    fragment.setArguments(bundle);
                    // The cast requires a CollectPrizeDetails host, which performs the fragment
                    // swap.
                    activity.showFragment(fragment, "collect_prize_manual_confirm");
                }
            });
        }
    }

    @Override
    public final void onClick(View view) {
        // The cancel case finishes the whole activity. The send case shows progress and starts the
        // claim.
        switch (view.getId()) {
            case R.id.btCollectAmazonCancel:
                getActivity().finish();

                break;
            case R.id.btCollectManualSend:

                ProgressDialogFragment
                        .showProgress(
                                (BaseTitleActivity) getActivity(),
                                getString(R.string.collect_prize_claim_in_progress));

                // This path passes the literal "30" and an empty string as the last two claim
                // arguments.
                XMPPService.claimPrize(prizeId, "30", "", this);

                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set activity title
        getActivity().setTitle(R.string.collect_manual_title);

        // Without arguments prizeId stays null, so no prize will match in onEventMainThread.
        if (getArguments() != null) {
            prizeId = getArguments().getString("collect_prize_id_key");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collect_prize_manual, container, false);

        // add listener to the send button

        rootView.findViewById(R.id.btCollectManualSend).setOnClickListener(this);

        // Filled later by onEventMainThread; until then it keeps the text from the layout.
        subTitle = (TextView) rootView.findViewById(R.id.tvCollectManualSubTitle);

        return rootView;
    }

    public final void onEventMainThread(PrizeDrawStatus prizeDrawStatus) {

        // An empty prize list finishes the activity. A list with no matching id leaves the
        // subtitle unchanged.
        if (prizeDrawStatus.getMyPrizes().size() > 0) {

            // get prize object which matches given id
            for (MyPrize myPrize : prizeDrawStatus.getMyPrizes()) {
                if (myPrize.getId().equals(prizeId)) {

                    // save the prize object for later
                    prize = myPrize;

                    // update sub-title
                    DecimalFormat formatter = new DecimalFormat("###,###,###,###,###");
                    // The currency is prepended to the value, which is grouped in threes with the
                    // default locale's separator. For example, 1234567 in an English locale
                    // becomes "1,234,567".
                    String amount = myPrize.getCurrency()
                            + formatter.format(myPrize.getValueNumber());

                    SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
                    // The stored time is treated as seconds and multiplied by 1000 because Date
                    // expects milliseconds. For example, 86400 becomes 86,400,000 ms. A
                    // non-numeric string would make Long.valueOf throw NumberFormatException.
                    Date date = new Date(Long.valueOf(myPrize.getTime()) * 1000);

                    // Passes the formatted sentence, the amount as the part to highlight, and the
                    // yellow colour to ViewUtils.
                    ViewUtils
                            .setHighlightedText(
                                    subTitle,
                                    String.format(
                                            getString(R.string.collect_manual_sub_header),
                                            amount, sdf.format(date)),
                                    amount, getResources().getColor(R.color.yellow_600));

                    // Stops at the first matching prize.
                    return;

                }
            }
        } else {
            // if we have no prizes, then just finish the activity
            getActivity().finish();
        }
    }
}
