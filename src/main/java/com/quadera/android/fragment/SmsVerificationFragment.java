package com.quadera.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Registration;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.holder.SmsCodeReceivedEvent;

public final class SmsVerificationFragment extends BaseFragment implements View.OnClickListener {

    private EditText codeInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_verification, container, false);
        ((TextView) view.findViewById(R.id.tvSmsSentTo)).setText(getString(R.string.registration_sms_code_sent_to, getArguments().getString("phone_number")));
        codeInput = (EditText) view.findViewById(R.id.etSmsCode);
        view.findViewById(R.id.btSmsVerify).setOnClickListener(this);
        return view;
    }

    public void onEventMainThread(SmsCodeReceivedEvent sms) {
        App.getEventBus().removeStickyEvent(sms);
        codeInput.setText(sms.code);
    }

    @Override
    public void onClick(View v) {
        String code = codeInput.getText().toString().trim();
        if (code.isEmpty()) {
            codeInput.setError(getString(R.string.registration_sms_code_does_not_match));
            return;
        }
        hideKeyboard(codeInput);
        Registration activity = (Registration) getActivity();
        activity.smsCode = code;
        activity.showFragment(new InfoTextFragment(), "registration_info_text");
    }
}
