/*
 * Moves from the donation form to its confirmation screen after a successful claim, posted to the
 * UI thread by CollectPrizeDonateFragment.onSuccess. It hides the progress dialog and the up
 * button, shows a CollectPrizeDonateConfirmFragment built from the fragment's prizeId and prize,
 * and hides the keyboard.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quadera.android.activity.CollectPrizeDetails;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.MyPrize;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.ProgressDialogFragment;

final class ShowDonateConfirmRunnable
  implements Runnable
{
  final CollectPrizeDonateFragment fragment;

  ShowDonateConfirmRunnable(CollectPrizeDonateFragment paramCollectPrizeDonateFragment)
  {
    this.fragment = paramCollectPrizeDonateFragment;
  }

  @Override
  public final void run()
  {
    ProgressDialogFragment.hideProgress((BaseTitleActivity)this.fragment.getActivity());
    CollectPrizeDetails localCollectPrizeDetails = (CollectPrizeDetails)this.fragment.getActivity();
    String prizeId = this.fragment.prizeId;
    MyPrize localMyPrize = this.fragment.prize;
    if (localCollectPrizeDetails.getActionBar() != null)
    {
      localCollectPrizeDetails.getActionBar().setDisplayHomeAsUpEnabled(false);
      // notify() requires holding the action bar's monitor, or it throws
      // IllegalMonitorStateException. It wakes one thread waiting on that object, if any.
      synchronized (localCollectPrizeDetails.getActionBar())
      {
        localCollectPrizeDetails.getActionBar().notify();
      }
    }
    Fragment localFragment = new CollectPrizeDonateConfirmFragment();
    Bundle localBundle = new Bundle();
    localBundle.putString("collect_prize_id_key", prizeId);
    // prize stays null unless a PrizeDrawStatus event matched earlier, in which case the confirm
    // screen shows no logo or text.
    localBundle.putSerializable("collect_prize_item_key", localMyPrize);
    localFragment.setArguments(localBundle);
    localCollectPrizeDetails.showFragment(localFragment, "collect_prize_tree_confirm");
    ViewUtils.hideKeyboard(this.fragment.getActivity(), this.fragment.emailEdit.getWindowToken());
  }
}
