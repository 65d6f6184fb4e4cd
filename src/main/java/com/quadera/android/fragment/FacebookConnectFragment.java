package com.quadera.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Registration;
import com.quadera.android.base.BaseFragment;

import java.util.Arrays;

public final class FacebookConnectFragment extends BaseFragment implements View.OnClickListener, FacebookCallback<LoginResult> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().registerCallback(App.getFacebookManager(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_connect, container, false);
        view.findViewById(R.id.btFacebookConnect).setOnClickListener(this);
        view.findViewById(R.id.btFacebookSkip).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btFacebookConnect) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
        } else {
            ((Registration) getActivity()).showUserDetails(null, null, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        App.getFacebookManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult result) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (isAdded() && token != null) {
            ((Registration) getActivity()).showUserDetails(token.getUserId(), token.getToken(), false);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        if (isAdded()) {
            ((Registration) getActivity()).showUserDetails(null, null, true);
        }
    }
}
