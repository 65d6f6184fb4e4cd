// Stand-in for the Facebook SDK 4.x LoginManager: no login screen, a login ends as cancelled unless a token is already current.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public final class LoginManager {
	private static final int LOGIN_REQUEST_CODE = 64206;
	private static LoginManager instance;

	private CallbackManager callbackManager;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (resultCode == Activity.RESULT_OK && accessToken != null) {
					callback.onSuccess(new LoginResult(accessToken));
				} else {
					callback.onCancel();
				}
				return true;
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn();
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		logIn();
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private void logIn() {
		if (FacebookSdk.getApplicationId() == null) {
			throw new FacebookException("No App ID found, please set the App ID.");
		}
		final CallbackManager manager = callbackManager;
		if (manager == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				manager.onActivityResult(LOGIN_REQUEST_CODE,
						AccessToken.getCurrentAccessToken() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			}
		});
	}
}
