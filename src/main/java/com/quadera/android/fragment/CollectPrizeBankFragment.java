/*
 * Lets the user enter bank details to claim a prize and submits them. A PrizeDrawStatus event
 * builds one EditText per field in fieldsLayout, each tagged with its BankDetailsField, using the
 * fields of the prize whose id matches prizeId or a sort code and account number fallback. Send
 * runs validateFields, which reads those tags, and only when every field passes opens a
 * DialogBankConfirmFragment targeting this fragment. Its positive click shows a progress dialog
 * and calls XMPPService.claimPrize with this as callback. Success hands the response to
 * ShowBankConfirmRunnable on the UI thread, and failure hides the progress and shows a toast.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.BankDetails;
import com.quadera.android.model.BankDetailsField;
import com.quadera.android.model.BankDetailsFields;
import com.quadera.android.model.MyPrize;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.view.DialogBankConfirmFragment;
import com.quadera.android.view.DialogInsideFragment;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.UpdatePrizeDetailsIQ;
import com.quadera.android.xmpp.XMPPService;

import java.util.ArrayList;
import java.util.Iterator;

public final class CollectPrizeBankFragment extends BaseFragment
  implements View.OnClickListener, BackgroundTask.ResultCallback, DialogInsideFragment.DialogCallback
{
  private TextView headerText;
  private TextView footerText;
  private LinearLayout fieldsLayout;
  /**
   * Package-visible so ShowBankConfirmRunnable can read it; it is set from the arguments in
   * onCreate and matched against prize ids in onEventMainThread.
   */
  String prizeId;

  // Returns the fields that passed validation; a failing field shows its error on its input instead.
  private BankDetailsFields validateFields()
  {
    // Each child of fieldsLayout is cast to an EditText carrying its BankDetailsField as tag, as
    // onEventMainThread builds them. The result holds only passing fields, so callers compare its
    // size with the child count to learn whether all passed.
    BankDetailsFields localBankDetailsFields = new BankDetailsFields();
    for (int i = 0; i < this.fieldsLayout.getChildCount(); i++)
    {
      EditText localEditText = (EditText)this.fieldsLayout.getChildAt(i);
      BankDetailsField localBankDetailsField = (BankDetailsField)localEditText.getTag();
      String value = localEditText.getText().toString();
      // only the first four characters of this field are upper-cased
      if (localBankDetailsField.getName().equals("ifcs"))
      {
        // Example: "abcd0123" becomes "ABCD0123", and "ab" becomes "AB". The changed value is what
        // gets checked and stored; it is not written back to the input.
        if (value.length() >= 4)
          value = value.substring(0, 4).toUpperCase() + value.substring(4);
        else
          value = value.toUpperCase();
      }
      // Length is checked before the pattern, so a field outside its bounds gets only a length
      // error, and a null minimum or maximum skips that bound. For the 6-to-6 fallback sort code,
      // "12345" fails here and never reaches the pattern.
      if (((localBankDetailsField.getMinLength() != null) && (value.length() < localBankDetailsField.getMinLength().intValue())) || ((localBankDetailsField.getMaxLength() != null) && (value.length() > localBankDetailsField.getMaxLength().intValue())))
      {
        if (localBankDetailsField.getName().equals("sort_code"))
        {
          localEditText.setError(getString(R.string.collect_bank_error_sortcode));
        }
        else if ((localBankDetailsField.getName().equals("account_number")) && ((localBankDetailsField.getCountry() == null) || (!localBankDetailsField.getCountry().equalsIgnoreCase("IN"))))
        {
          localEditText.setError(getString(R.string.collect_bank_error_bank_account));
        }
        else if (localBankDetailsField.getName().equals("ifcs"))
        {
          localEditText.setError(getString(R.string.collect_bank_alert_incorrect_length_ifcs_number_body));
        }
        else
        {
          // Reached for any other field, including an account number whose country is IN, because
          // the account_number branch above excludes IN.
          localEditText.setError(getString(R.string.collect_bank_alert_incorrect_length_other_field_body, new Object[] { localBankDetailsField.getLabel() }));
        }
      }
      else if ((localBankDetailsField.getPattern() != null) && (!value.matches(localBankDetailsField.getPattern())))
      {
        if (localBankDetailsField.getName().equals("sort_code"))
        {
          localEditText.setError(getString(R.string.collect_bank_alert_incorrect_regex_sortcode_body));
        }
        else if (localBankDetailsField.getName().equals("account_number"))
        {
          // Unlike the length branch, the pattern branch gives Indian account numbers their own
          // message.
          if ((localBankDetailsField.getCountry() != null) && (localBankDetailsField.getCountry().equalsIgnoreCase("IN")))
            localEditText.setError(getString(R.string.collect_bank_alert_incorrect_regex_account_number_india_body));
          else
            localEditText.setError(getString(R.string.collect_bank_alert_incorrect_regex_account_number_body));
        }
        else if (localBankDetailsField.getName().equals("ifcs"))
        {
          localEditText.setError(getString(R.string.collect_bank_alert_incorrect_regex_ifcs_number_body));
        }
        else if (localBankDetailsField.getName().equals("account_holder_name"))
        {
          localEditText.setError(getString(R.string.collect_bank_alert_incorrect_regex_holder_name_body));
        }
        else
        {
          localEditText.setError(getString(R.string.collect_bank_alert_incorrect_regex_other_field_body, new Object[] { localBankDetailsField.getLabel() }));
        }
      }
      else
      {
        // Writes the value onto the tagged field object itself, so the input's tag and the
        // returned set share one instance.
        localBankDetailsField.setValue(value);
        localBankDetailsFields.getBankDetailsFields().add(localBankDetailsField);
      }
    }
    return localBankDetailsFields;
  }

  /**
   * Dismissing the confirm dialog leaves the form as it is, so the user can edit and send again.
   */
  @Override
  public final void onNegativeClick(AppConstants.DialogType paramDialogType)
  {
  }

  @Override
  public final void onPositiveClick(AppConstants.DialogType paramDialogType, Bundle paramBundle)
  {
    // The fields are validated again from the current inputs rather than taken from the dialog.
    // The claim carries the literal "20", and this fragment receives the result.
    ProgressDialogFragment.showProgress((BaseTitleActivity)getActivity(), getString(R.string.collect_prize_claim_in_progress));
    XMPPService.claimPrize(this.prizeId, "20", validateFields(), this);
  }

  @Override
  public final void onError(Exception paramException)
  {
    // Nothing happens if the fragment is no longer attached; otherwise hiding the progress and the
    // toast are posted with runOnUiThread.
    if (getActivity() != null)
      getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          ProgressDialogFragment.hideProgress((BaseTitleActivity)CollectPrizeBankFragment.this.getActivity());
          Toast.makeText(App.getInstance(), CollectPrizeBankFragment.this.getString(R.string.collect_prize_claim_error), Toast.LENGTH_SHORT).show();
        }
      });
  }

  @Override
  public final void onSuccess(Object paramObject)
  {
    // ShowBankConfirmRunnable later reads this response's payload as BankDetailsFields.
    UpdatePrizeDetailsIQ localUpdatePrizeDetailsIQ = (UpdatePrizeDetailsIQ)paramObject;
    if (getActivity() != null)
      getActivity().runOnUiThread(new ShowBankConfirmRunnable(this, localUpdatePrizeDetailsIQ));
  }

  @Override
  public final void onClick(View paramView)
  {
    // Cancel finishes the activity and returns. Send has no body and falls out of the switch into
    // the validation below.
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.btCollectBankCancel:
      getActivity().finish();
      return;
    case R.id.btCollectBankSend:
    }
    BankDetailsFields localBankDetailsFields = validateFields();
    // The size equals the child count only when no field failed. Otherwise the errors are already
    // shown on the inputs and nothing else happens.
    if (localBankDetailsFields.getBankDetailsFields().size() == this.fieldsLayout.getChildCount())
    {
      DialogBankConfirmFragment localDialogBankConfirmFragment = DialogBankConfirmFragment.newInstance(localBankDetailsFields.getBankDetailsFields());
      localDialogBankConfirmFragment.setTargetFragment(this, 1);
      localDialogBankConfirmFragment.show(getFragmentManager(), "dialog");
    }
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    getActivity().setTitle(R.string.collect_bank_title);
    if (getArguments() != null)
      this.prizeId = getArguments().getString("collect_prize_id_key");
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_collect_prize_bank, paramViewGroup, false);
    localView.findViewById(R.id.btCollectBankCancel).setOnClickListener(this);
    localView.findViewById(R.id.btCollectBankSend).setOnClickListener(this);
    // The header, footer and field container are kept for onEventMainThread, which fills them when
    // the prize status arrives.
    this.fieldsLayout = ((LinearLayout)localView.findViewById(R.id.layoutWithFields));
    this.headerText = ((TextView)localView.findViewById(R.id.tvCollectBankHeader));
    this.footerText = ((TextView)localView.findViewById(R.id.tvCollectBankFooter));
    return localView;
  }

  public final void onEventMainThread(PrizeDrawStatus paramPrizeDrawStatus)
  {
    // Fields are built only once. Later status events return here, so inputs and typed text are
    // not duplicated.
    if (this.fieldsLayout.getChildCount() > 0)
      return;
    // An empty prize list closes the activity at the end. A non-empty list without a matching id
    // returns without building anything.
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
      BankDetails localBankDetails = localMyPrize.getBankDetails();
      // without server supplied details fall back to sort code and account number
      if (localBankDetails == null)
      {
        localBankDetails = new BankDetails();
        localBankDetails.setHeader(getString(R.string.collect_bank_body));
        localBankDetails.setFooter(getString(R.string.collect_bank_subtitle));
        ArrayList<BankDetailsField> localArrayList = new ArrayList<BankDetailsField>();
        // Minimum and maximum are both 6 for the sort code and both 8 for the account number, so
        // "1234567" as an account number fails on length before its pattern is tried.
        localArrayList.add(new BankDetailsField("sort_code", "Sort code", getString(R.string.collect_bank_hint_sort_code), "[0-9]{6}$", Integer.valueOf(6), Integer.valueOf(6), BankDetailsField.BankDetailsFieldType.NUMBER));
        localArrayList.add(new BankDetailsField("account_number", "Account number", getString(R.string.collect_bank_hint_acc_num), "[0-9]{8}$", Integer.valueOf(8), Integer.valueOf(8), BankDetailsField.BankDetailsFieldType.NUMBER));
        localBankDetails.setFields(new BankDetailsFields(localArrayList));
      }
      if (!TextUtils.isEmpty(localBankDetails.getHeader()))
        this.headerText.setText(Html.fromHtml(localBankDetails.getHeader()));
      if (!TextUtils.isEmpty(localBankDetails.getFooter()))
        this.footerText.setText(Html.fromHtml(localBankDetails.getFooter()));
      LayoutInflater localLayoutInflater = LayoutInflater.from(getContext());
      for (BankDetailsField localBankDetailsField : localBankDetails.getFields().getBankDetailsFields())
      {
        EditText localEditText = (EditText)localLayoutInflater.inflate(R.layout.bank_transfer_edit_field, this.fieldsLayout, false);
        // The prize's country is copied onto each field so validateFields can pick the
        // India-specific account number messages.
        localBankDetailsField.setCountry(localMyPrize.getCountry());
        localEditText.setTag(localBankDetailsField);
        // Types other than NUMBER and EMAIL keep the input type from the inflated layout.
        if (localBankDetailsField.getType() == BankDetailsField.BankDetailsFieldType.NUMBER)
          localEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if (localBankDetailsField.getType() == BankDetailsField.BankDetailsFieldType.EMAIL)
          localEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (!TextUtils.isEmpty(localBankDetailsField.getPlaceholder()))
          localEditText.setHint(localBankDetailsField.getPlaceholder());
        // The length filter stops input past the maximum, so the length check in validateFields
        // mostly reports values below the minimum.
        if (localBankDetailsField.getMaxLength() != null)
          localEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(localBankDetailsField.getMaxLength().intValue()) });
        this.fieldsLayout.addView(localEditText);
      }
      return;
    }
    getActivity().finish();
  }
}
