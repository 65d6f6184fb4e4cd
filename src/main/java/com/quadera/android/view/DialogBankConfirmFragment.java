/*
 * Confirmation dialog showing bank transfer details. Sending is allowed only after the user ticks
 * both required check boxes. newInstance stores the fields in the arguments, and onCreateView
 * draws one label and value per field. The result goes to the target fragment, which must
 * implement DialogInsideFragment.DialogCallback.
 */
package com.quadera.android.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.model.BankDetailsField;
import com.quadera.android.util.Logger;

import java.util.ArrayList;

public class DialogBankConfirmFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox agreeCheckBox;
	private CheckBox workingDaysCheckBox;
	private TextView confirmButton;

	/**
	 * The fields go in as a Serializable so the list survives fragment recreation; the arguments
	 * bundle is later passed whole to the positive callback.
	 */
	public static DialogBankConfirmFragment newInstance(ArrayList<BankDetailsField> fields){
		DialogBankConfirmFragment fragment = new DialogBankConfirmFragment();
		Bundle args = new Bundle();
		args.putSerializable("dialog_data_key", fields);
		args.putInt("action", 1);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// The confirm button turns blue only when both boxes are ticked and grey otherwise,
		// matching the check in onClick.
		if (agreeCheckBox.isChecked() && workingDaysCheckBox.isChecked()) {
			confirmButton.setTextColor(getResources().getColor(R.color.light_blue_500));
		} else {
			confirmButton.setTextColor(getResources().getColor(R.color.light_grey_500));
		}
	}

	@Override
	public void onClick(View view) {
		DialogInsideFragment.DialogCallback targetFragment;
		try {
			// A target fragment without the callback interface is logged and the
			// ClassCastException is rethrown.
			targetFragment = (DialogInsideFragment.DialogCallback) getTargetFragment();
		} catch (ClassCastException e) {
			Logger.error(getClass().getSimpleName(), "Callback of this class must be implemented by target fragment!", e);
			throw e;
		}
		switch (view.getId()) {
			case R.id.ok:
				// With either box unticked, the click returns early, so the dialog stays open.
				if (agreeCheckBox.isChecked() && workingDaysCheckBox.isChecked()){
					// The first DialogType constant identifies this dialog to the target.
					targetFragment.onPositiveClick(AppConstants.DialogType.values()[0], getArguments());
				} else {
					return;
				}
				break;
			case R.id.cancel:
				targetFragment.onNegativeClick(AppConstants.DialogType.values()[0]);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				AppConstants.DialogType.values();
				getArguments();
				break;
		}
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.AppCompatAlertDialogStyle;
        setStyle(style, theme);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		View view = inflater.inflate(R.layout.dialog_bank_confirm, container, false);
		String title = getString(R.string.collect_bank_dialog_title_check);
		String positiveButtonTitle = getString(R.string.confirm);
		String negativeButtonTitle = getString(R.string.cancel);
		if (title != null) ((TextView) view.findViewById(R.id.title)).setText(title);
		confirmButton = (TextView) view.findViewById(R.id.ok);
		confirmButton.setText(positiveButtonTitle);
		confirmButton.setOnClickListener(this);
		// The button starts grey because both boxes start unticked.
		confirmButton.setTextColor(getResources().getColor(R.color.light_grey_500));
		TextView negativeButton = (TextView) view.findViewById(R.id.cancel);
		if (negativeButtonTitle != null) negativeButton.setText(negativeButtonTitle);
		negativeButton.setOnClickListener(this);
		final ArrayList<BankDetailsField> fields = (ArrayList<BankDetailsField>) arguments.getSerializable("dialog_data_key");
		LinearLayout fieldLayout = (LinearLayout) view.findViewById(R.id.layoutWithFields);
		if(fields != null){
			for (BankDetailsField field : fields) {
				TextView textView = (TextView) inflater.inflate(R.layout.bank_transfer_text_label, container, false);
				TextView textView1 = (TextView) inflater.inflate(R.layout.bank_transfer_text_value, container, false);
				textView.setText(field.getLabel());
				// Account numbers get a space after every fourth character, so "12345678" becomes
				// "1234 5678 " with a trailing space.
				if (field.getName().equals("account_number")) {
					String numberWithGaps = "";
					char[] chars = field.getValue().toCharArray();
					for (int i = 0; i < chars.length; i++) {
						numberWithGaps += String.valueOf(chars[i]);
						if(i > 0 && (i+1) % 4 == 0){
							numberWithGaps += " ";
						}
					}
					textView1.setText(numberWithGaps);
				} else {
					textView1.setText(field.getValue());
				}
				fieldLayout.addView(textView);
				fieldLayout.addView(textView1);
			}
		}
		agreeCheckBox = (CheckBox) view.findViewById(R.id.cbDialogBankChecked);
		workingDaysCheckBox = (CheckBox) view.findViewById(R.id.cbDialogBankWorkingDays);
		// Both boxes share one listener, so either change re-evaluates the confirm button's
		// colour.
		agreeCheckBox.setOnCheckedChangeListener(this);
		workingDaysCheckBox.setOnCheckedChangeListener(this);
		return view;
	}
}
