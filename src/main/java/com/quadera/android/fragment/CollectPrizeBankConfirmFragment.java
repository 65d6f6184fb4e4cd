/*
 * Shows the bank details that the claim response carried back. onCreate takes a BankDetailsFields
 * from the arguments, and onCreateView renders it as one label-value line per field. The buttons
 * share a win message or close the activity.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.BankDetailsField;
import com.quadera.android.model.BankDetailsFields;
import com.quadera.android.util.AppUtils;

public final class CollectPrizeBankConfirmFragment extends BaseFragment
  implements View.OnClickListener
{
  private BankDetailsFields bankDetailsFields;

  @Override
  public final void onClick(View paramView)
  {
    // Back has no body and falls out of the switch to finish(); share returns before reaching it.
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.btCollectBankConfirmShare:
      AppUtils.shareText(getActivity(), getString(R.string.quadera), getString(R.string.share_text_you_won));
      return;
    case R.id.btCollectBankConfirmBack:
    }
    getActivity().finish();
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    getActivity().setTitle(R.string.collect_confirmation_title);
    if (getArguments() != null)
      this.bankDetailsFields = ((BankDetailsFields)getArguments().getSerializable("collect_prize_bank_details_key"));
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_collect_prize_bank_confirm, paramViewGroup, false);
    TextView localTextView = (TextView)localView.findViewById(R.id.tvCollectBankConfirmDetails);
    int i = this.bankDetailsFields.getBankDetailsFields().size();
    String details = "";
    // Puts "<br/>" only between entries, so there is no trailing break. Two fields give "Sort
    // code: 123456<br/>Account number: 12345678", shown as two lines, and an empty list leaves the
    // text empty.
    for (int j = 0; j < i; j++)
    {
      BankDetailsField localBankDetailsField = this.bankDetailsFields.getBankDetailsFields().get(j);
      details = details + localBankDetailsField.getLabel() + ": " + localBankDetailsField.getValue();
      if (j != i - 1)
        details = details + "<br/>";
    }
    // Html.fromHtml turns the separators into line breaks, so the label and value text are read as
    // HTML too.
    localTextView.setText(Html.fromHtml(details));
    localView.findViewById(R.id.btCollectBankConfirmBack).setOnClickListener(this);
    localView.findViewById(R.id.btCollectBankConfirmShare).setOnClickListener(this);
    return localView;
  }
}
