/*
 * Lets the user donate a won prize instead of collecting it. A PrizeDrawStatus event finds the
 * prize matching prizeId, stores it in prize, and fills the title, body and image from its
 * Donation. The checkbox decides whether an email is sent and is forced on when the email is
 * mandatory. Donate shows a progress dialog and calls XMPPService.claimPrize with "40" and either
 * a validated email or null, with this as callback. Success posts ShowDonateConfirmRunnable, which
 * reads prizeId, prize and emailEdit from this fragment.
 */
package com.quadera.android.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.Donation;
import com.quadera.android.model.MyPrize;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.MediaCache;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.XMPPService;

import java.io.File;
import java.util.Iterator;

public final class CollectPrizeDonateFragment extends BaseFragment
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BackgroundTask.ResultCallback
{
  /**
   * Package-visible, like prizeId and prize, for ShowDonateConfirmRunnable.
   */
  EditText emailEdit;
  private ImageView donateImage;
  private TextView titleText;
  private TextView bodyText;
  private CheckBox confirmCheckBox;
  private View progressView;
  String prizeId;
  MyPrize prize;

  @Override
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    // Checking enables the email field; unchecking disables and empties it, so the address is gone
    // if the box is checked again.
    if (paramBoolean)
    {
      this.emailEdit.setEnabled(true);
      return;
    }
    this.emailEdit.setEnabled(false);
    this.emailEdit.setText("");
  }

  @Override
  public final void onError(Exception paramException)
  {
    if (getActivity() != null)
      getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          ProgressDialogFragment.hideProgress((BaseTitleActivity)CollectPrizeDonateFragment.this.getActivity());
          Toast.makeText(App.getInstance(), CollectPrizeDonateFragment.this.getString(R.string.collect_prize_claim_error), Toast.LENGTH_SHORT).show();
        }
      });
  }

  @Override
  public final void onSuccess(Object paramObject)
  {
    // Nothing happens once the fragment is detached, and the result object is not read.
    if (getActivity() != null)
      getActivity().runOnUiThread(new ShowDonateConfirmRunnable(this));
  }

  @Override
  public final void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.btDonateDonate:
      // With the box unchecked, the claim goes out with a null email and no validation. With it
      // checked, the address must pass AppUtils.isValidEmail, or an error is set on the field and
      // nothing is sent.
      if (!this.confirmCheckBox.isChecked())
      {
        ProgressDialogFragment.showProgress((BaseTitleActivity)getActivity(), getString(R.string.collect_prize_claim_in_progress));
        XMPPService.claimPrize(this.prizeId, "40", null, this);
        return;
      }
      String email = this.emailEdit.getText().toString();
      if (!AppUtils.isValidEmail(email))
      {
        this.emailEdit.setError(getString(R.string.collect_donation_email_invalid));
        return;
      }
      ProgressDialogFragment.showProgress((BaseTitleActivity)getActivity(), getString(R.string.collect_prize_claim_in_progress));
      XMPPService.claimPrize(this.prizeId, "40", email, this);
      return;
    case R.id.btDonateCancel:
    }
    // Cancel falls through to here and closes the activity.
    getActivity().finish();
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Bundle localBundle = getArguments();
    getActivity().setTitle(R.string.collect_manual_title);
    if (localBundle != null)
      this.prizeId = getArguments().getString("collect_prize_id_key");
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_collect_prize_donate, paramViewGroup, false);
    localView.findViewById(R.id.btDonateDonate).setOnClickListener(this);
    localView.findViewById(R.id.btDonateCancel).setOnClickListener(this);
    this.titleText = ((TextView)localView.findViewById(R.id.tvDonateTitle));
    this.bodyText = ((TextView)localView.findViewById(R.id.tvDonateBody));
    this.donateImage = ((ImageView)localView.findViewById(R.id.ivDonate));
    this.emailEdit = ((EditText)localView.findViewById(R.id.etDonateConfirm));
    this.confirmCheckBox = ((CheckBox)localView.findViewById(R.id.cbDonateConfirm));
    this.confirmCheckBox.setOnCheckedChangeListener(this);
    this.progressView = localView.findViewById(R.id.progress);
    return localView;
  }

  public final void onEventMainThread(PrizeDrawStatus paramPrizeDrawStatus)
  {
    // An empty prize list closes the activity, and a list without a matching id returns and leaves
    // the screen unfilled. Each later event simply sets the same views again.
    if (paramPrizeDrawStatus.getMyPrizes().size() > 0)
    {
      Iterator<MyPrize> localIterator = paramPrizeDrawStatus.getMyPrizes().iterator();
      MyPrize localMyPrize;
      do
      {
        if (!localIterator.hasNext())
          return;
        localMyPrize = localIterator.next();
      }
      while (!localMyPrize.getId().equals(this.prizeId));
      // Stored for ShowDonateConfirmRunnable, which passes it to the confirm screen.
      this.prize = localMyPrize;
      Donation localDonation = this.prize.getDonation();
      // An empty main image leaves the image untouched, and the progress view is not hidden on
      // that path.
      if (!TextUtils.isEmpty(localDonation.getDonateMainImage()))
      {
        // use the cached image file when present, otherwise load it remotely
        File localFile = MediaCache.getDonationFile(localDonation.getDonateMainImage());
        if (localFile.exists())
        {
          this.donateImage.setImageBitmap(BitmapFactory.decodeFile(localFile.getAbsolutePath()));
          this.progressView.setVisibility(View.GONE);
        }
        else
        {
          // The callback hides the progress view whether loading succeeds or fails.
          App.getImageLoader().load(localDonation.getDonateMainImage()).into(this.donateImage, new com.squareup.picasso.Callback()
          {
            @Override
            public final void onSuccess()
            {
              CollectPrizeDonateFragment.this.progressView.setVisibility(View.GONE);
            }

            @Override
            public final void onError()
            {
              CollectPrizeDonateFragment.this.progressView.setVisibility(View.GONE);
            }
          });
        }
      }
      this.titleText.setText(Html.fromHtml(localDonation.getDonateTitleText()));
      this.bodyText.setText(Html.fromHtml(localDonation.getDonateBodyText()));
      // Any value other than exactly "false", including "FALSE", makes the email mandatory.
      // setChecked(true) enables the field through onCheckedChanged when the state changes, and
      // hiding the box stops the user from unchecking it, so Donate always validates an email.
      if (!localDonation.getDonateIsEmailMandatory().equals("false"))
      {
        this.confirmCheckBox.setChecked(true);
        this.confirmCheckBox.setVisibility(View.GONE);
      }
      return;
    }
    getActivity().finish();
  }
}
