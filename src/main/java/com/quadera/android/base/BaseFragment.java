package com.quadera.android.base;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.quadera.android.App;
import com.quadera.android.util.ViewUtils;

import java.lang.reflect.Method;

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        for (Method method : getClass().getMethods()) {
            if (method.getName().startsWith("onEvent") && !App.getEventBus().isRegistered(this)) {
                App.getEventBus().registerSticky(this);
            }
        }
    }

    @Override
    public void onPause() {
        App.getEventBus().unregister(this);
        super.onPause();
    }

    public final void hideKeyboard(EditText editText) {
        if (getActivity() != null && editText != null) {
            ViewUtils.hideKeyboard(getActivity(), editText.getWindowToken());
        }
    }
}
