/*
 * Shows the confirmation screen after an Amazon prize claim. onCreate reads the prize from the
 * fragment arguments, and onCreateView puts its collect-confirm text in the body, or closes the
 * activity when no prize arrived. The two buttons either open a share sheet or close the activity.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.MyPrize;
import com.quadera.android.util.AppUtils;

public final class CollectPrizeAmazonConfirmFragment extends BaseFragment
  implements View.OnClickListener
{
  private String prizeId;
  private MyPrize prize;

  @Override
  public final void onClick(View paramView)
  {
    // The cancel case has no body and drops out of the switch to the finish call below. Share
    // returns first so the screen stays open, and any other id does nothing.
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.collectPrizeAmazonConfirmShare:
      AppUtils.shareText(getActivity(), getString(R.string.quadera), getString(R.string.share_text_you_won));
      return;
    case R.id.collectPrizeAmazonConfirmCancel:
    }
    getActivity().finish();
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    getActivity().setTitle(R.string.collect_confirmation_title);
    if (getArguments() != null)
    {
      this.prizeId = getArguments().getString("collect_prize_id_key");
      this.prize = ((MyPrize)getArguments().getSerializable("collect_prize_item_key"));
    }
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_collect_prize_amazon_confirm, paramViewGroup, false);
    // With no prize the activity is finished, but the view is still built and returned with its
    // listeners set.
    if (this.prize == null)
      getActivity().finish();
    else
      ((TextView)localView.findViewById(R.id.tvCollectAmaznonConfirmBody)).setText(this.prize.getCollectConfirm());
    localView.findViewById(R.id.collectPrizeAmazonConfirmShare).setOnClickListener(this);
    localView.findViewById(R.id.collectPrizeAmazonConfirmCancel).setOnClickListener(this);
    return localView;
  }
}
