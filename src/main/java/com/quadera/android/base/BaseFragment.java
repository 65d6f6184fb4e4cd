package com.quadera.android.base;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.quadera.android.util.ViewUtils;

public class BaseFragment extends Fragment {

    public final void hideKeyboard(EditText editText) {
        if (getActivity() != null && editText != null) {
            ViewUtils.hideKeyboard(getActivity(), editText.getWindowToken());
        }
    }
}
