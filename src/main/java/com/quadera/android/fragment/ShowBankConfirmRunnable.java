/*
 * Switches the claim flow to the bank confirmation screen once the claim succeeds.
 * CollectPrizeBankFragment.onSuccess posts it to the UI thread with the fragment and the server
 * response. run hides the progress dialog and builds a CollectPrizeBankConfirmFragment whose
 * arguments hold the response payload and the prize id. It then shows that fragment through
 * CollectPrizeDetails and hides the soft keyboard.
 */
package com.quadera.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quadera.android.activity.CollectPrizeDetails;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.BankDetailsFields;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.UpdatePrizeDetailsIQ;

final class ShowBankConfirmRunnable
  implements Runnable
{
  final CollectPrizeBankFragment fragment;
  final UpdatePrizeDetailsIQ iq;

  ShowBankConfirmRunnable(CollectPrizeBankFragment paramCollectPrizeBankFragment, UpdatePrizeDetailsIQ paramUpdatePrizeDetailsIQ)
  {
    this.fragment = paramCollectPrizeBankFragment;
    this.iq = paramUpdatePrizeDetailsIQ;
  }

  @Override
  public final void run()
  {
    ProgressDialogFragment.hideProgress((BaseTitleActivity)this.fragment.getActivity());
    CollectPrizeDetails localCollectPrizeDetails = (CollectPrizeDetails)this.fragment.getActivity();
    String prizeId = this.fragment.prizeId;
    // The confirm screen shows the fields from the response payload, not the ones the user typed.
    BankDetailsFields localBankDetailsFields = (BankDetailsFields)this.iq.payload;
    Fragment localFragment = new CollectPrizeBankConfirmFragment();
    Bundle localBundle = new Bundle();
    localBundle.putSerializable("collect_prize_bank_details_key", localBankDetailsFields);
    localBundle.putString("collect_prize_id_key", prizeId);
    localFragment.setArguments(localBundle);
    localCollectPrizeDetails.showFragment(localFragment, "collect_prize_bank_confirm");
    // Hides the keyboard left open from the bank form, if any view still has focus.
    View localView = this.fragment.getActivity().getCurrentFocus();
    if (localView != null)
      ((InputMethodManager)this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(localView.getWindowToken(), 0);
  }
}
