/*
 * Hides the host activity's progress dialog, then shows the Amazon confirmation fragment, passing
 * it the prize id and selected prize from the Amazon collect fragment. Those two fields are read
 * only when run() executes, so they must be set before then.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quadera.android.activity.CollectPrizeDetails;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.MyPrize;
import com.quadera.android.view.ProgressDialogFragment;

final class ShowAmazonConfirmRunnable implements Runnable {
    final CollectPrizeAmazonFragment collectFragment;

    ShowAmazonConfirmRunnable(CollectPrizeAmazonFragment fragment) {
        this.collectFragment = fragment;
    }

    @Override
    public void run() {
        ProgressDialogFragment.hideProgress((BaseTitleActivity) collectFragment.getActivity());

        // The host must be a CollectPrizeDetails, or this cast throws ClassCastException.
        CollectPrizeDetails activity = (CollectPrizeDetails) collectFragment.getActivity();
        String prizeId = collectFragment.collectPrizeId;
        MyPrize prize = collectFragment.selectedPrize;
        Fragment fragment = new CollectPrizeAmazonConfirmFragment();
        Bundle bundle = new Bundle();
        bundle.putString("collect_prize_id_key", prizeId);
        bundle.putSerializable("collect_prize_item_key", prize);
        fragment.setArguments(bundle);
        // The tag lets the activity identify this fragment later.
        activity.showFragment(fragment, "collect_prize_amazon_confirm");
    }
}
