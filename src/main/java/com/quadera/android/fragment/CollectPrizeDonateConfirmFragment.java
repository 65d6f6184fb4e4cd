/*
 * Shows the donation confirmation. onCreate reads the prize from the arguments and turns off the
 * action bar's up button, and onCreateView shows the donation's charity logo and confirmation
 * text. The buttons share the donation's sharing text or close the activity.
 */
package com.quadera.android.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.activity.CollectPrizeDetails;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.Donation;
import com.quadera.android.model.MyPrize;
import com.quadera.android.util.AppUtils;

public final class CollectPrizeDonateConfirmFragment extends BaseFragment
  implements View.OnClickListener
{
  private ImageView logoImage;
  private TextView confirmText;
  private String prizeId;
  private MyPrize prize;

  @Override
  public final void onClick(View paramView)
  {
    // Share with a prize opens the share sheet and keeps the screen open; without a prize it
    // finishes instead. Confirm falls out of the switch to finish().
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.btDonateConfirmShare:
      if (this.prize != null)
      {
        AppUtils.shareText(getActivity(), getString(R.string.quadera), this.prize.getDonation().getSharingText());
        return;
      }
      getActivity().finish();
      return;
    case R.id.btDonateConfirm:
    }
    getActivity().finish();
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    getActivity().setTitle(R.string.collect_confirmation_title);
    // The cast requires the host activity to be CollectPrizeDetails; the up arrow is switched off
    // for this confirmation screen.
    ActionBar localActionBar = ((CollectPrizeDetails)getActivity()).getSupportActionBar();
    if (localActionBar != null)
      localActionBar.setDisplayHomeAsUpEnabled(false);
    if (getArguments() != null)
    {
      this.prizeId = getArguments().getString("collect_prize_id_key");
      this.prize = ((MyPrize)getArguments().getSerializable("collect_prize_item_key"));
    }
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_collect_prize_donate_confirm, paramViewGroup, false);
    this.logoImage = ((ImageView)localView.findViewById(R.id.ivDonateConfirm));
    this.confirmText = ((TextView)localView.findViewById(R.id.tvDonateConfirm));
    localView.findViewById(R.id.btDonateConfirm).setOnClickListener(this);
    localView.findViewById(R.id.btDonateConfirmShare).setOnClickListener(this);
    // Without a prize, the logo and the text keep their layout defaults.
    if (this.prize != null)
    {
      Donation localDonation = this.prize.getDonation();
      // the charity logo arrives as a Base64 encoded image
      byte[] arrayOfByte = Base64.decode(localDonation.getDonateCharityLogo(), Base64.DEFAULT);
      // BitmapFactory returns null for bytes it cannot decode, which leaves the image view empty.
      Bitmap localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
      this.logoImage.setImageBitmap(localBitmap);
      // The confirmation text is HTML and is shown with its markup rendered.
      this.confirmText.setText(Html.fromHtml(localDonation.getDonationConfirmedMainText()));
    }
    return localView;
  }
}
