package com.quadera.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.activity.Registration;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.view.AlertDialogFragment;

import java.util.Locale;

public final class PhoneNumberFragment extends BaseFragment implements View.OnClickListener {

    private EditText countryInput;
    private EditText phoneInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_number, container, false);
        countryInput = (EditText) view.findViewById(R.id.etCountryCode);
        phoneInput = (EditText) view.findViewById(R.id.etPhoneNumber);
        view.findViewById(R.id.btPhoneNext).setOnClickListener(this);
        String country = ((TelephonyManager) inflater.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        countryInput.setText(TextUtils.isEmpty(country) ? Locale.getDefault().getCountry().toLowerCase(Locale.US) : country);
        return view;
    }

    @Override
    public void onClick(View v) {
        String phone = phoneInput.getText().toString().replaceAll("[^+0-9]", "");
        String country = countryInput.getText().toString().trim().toLowerCase(Locale.US);
        if (phone.length() < 7 || country.length() != 2) {
            phoneInput.setError(getString(R.string.registration_phone_number_invalid));
            return;
        }
        Registration activity = (Registration) getActivity();
        activity.phoneNumber = phone;
        activity.countryCode = country;
        activity.countryName = new Locale("", country).getDisplayCountry();
        hideKeyboard(phoneInput);
        AlertDialogFragment.showAlertWithTitle(activity, getString(R.string.registration_confirm_phone_number, phone),
                getString(R.string.registration_confirm_phone_number_yes), getString(R.string.registration_confirm_phone_number_edit),
                AppConstants.DialogType.SEND_SMS_CODE, null, true);
    }
}
