/*
 * Shows a prize-claim screen and submits the claim. The prize id comes from the fragment arguments
 * in onCreate. The view starts with generic texts, which onEventMainThread replaces with the
 * collect title, body and subtitle of the matching prize from a PrizeDrawStatus event; if the user
 * has no prizes, it finishes the activity instead. The send button shows a progress dialog and
 * sends the claim through XMPPService with this fragment as callback. onError hides the dialog and
 * shows an error toast, while onSuccess hands off to ShowAmazonConfirmRunnable on the UI thread.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.MyPrize;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.XMPPService;

public final class CollectPrizeAmazonFragment extends BaseFragment implements
        View.OnClickListener, BackgroundTask.ResultCallback {
    private TextView amazonBodyText;
    private TextView subtitleText;

    /**
     * Id of the prize to claim, read from the collect_prize_id_key argument; it stays null when
     * the fragment has no arguments.
     */
    String collectPrizeId;
    /**
     * Set only when a PrizeDrawStatus holds a prize whose id equals collectPrizeId.
     */
    MyPrize selectedPrize;

    @Override
    public void onError(Exception e) {
        // Skipped once the fragment is detached; hiding the dialog and showing the toast are
        // posted to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ProgressDialogFragment.hideProgress((BaseTitleActivity) getActivity());
                    Toast.makeText(App.getInstance(), getString(R.string.collect_prize_claim_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ShowAmazonConfirmRunnable(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCollectAmazonSend:
                ProgressDialogFragment.showProgress(
                        (BaseTitleActivity) getActivity(),
                        getString(R.string.collect_prize_claim_in_progress));
                // This fragment is the callback, so the result comes back in onSuccess or onError.
                XMPPService.claimPrize(collectPrizeId,
                        "10", null, this);
                break;
            case R.id.btCollectAmazonCancel:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(R.string.collect_amazon_title);

        if (getArguments() != null) {
            collectPrizeId = getArguments().getString("collect_prize_id_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_collect_prize_amazon, container, false);

        v.findViewById(R.id.btCollectAmazonSend).setOnClickListener(this);
        v.findViewById(R.id.btCollectAmazonCancel).setOnClickListener(this);

        amazonBodyText = (TextView) v.findViewById(R.id.tvCollectAmazonText);
        amazonBodyText.setText(Html.fromHtml(getString(R.string.collect_amazon_body)));
        subtitleText = (TextView) v.findViewById(R.id.tvChatImgText);
        // Subtitle and footer are joined with a blank line, the same layout onEventMainThread uses
        // for the prize-specific texts.
        subtitleText.setText(getString(R.string.collect_amazon_subtitle) + "\n\n" +
                getString(R.string.collect_prize_footer));

        return v;
    }

    public void onEventMainThread(PrizeDrawStatus prizeDrawStatus) {
        // An empty prize list closes the screen, but a list with no matching id leaves the default
        // texts in place.
        if (prizeDrawStatus.getMyPrizes().size() > 0) {
            for (MyPrize prize : prizeDrawStatus.getMyPrizes()) {
                if (prize.getId().equals(collectPrizeId)) {
                    selectedPrize = prize;
                    getActivity().setTitle(selectedPrize.getCollectTitle());
                    amazonBodyText.setText(selectedPrize.getCollectBody());
                    subtitleText.setText(selectedPrize.getCollectSubtitle() + "\n\n" +
                            selectedPrize.getBoilerplateText());
                    break;
                }
            }
        } else {
            getActivity().finish();
        }
    }
}
