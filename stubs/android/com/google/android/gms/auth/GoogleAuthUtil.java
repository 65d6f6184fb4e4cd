// Stand-in for Google Play services' GoogleAuthUtil: the token is derived from the account and scope, no network.
package com.google.android.gms.auth;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		if (TextUtils.isEmpty(accountName)) {
			throw new IllegalArgumentException("Account name cannot be empty!");
		}
		if (TextUtils.isEmpty(scope)) {
			throw new GoogleAuthException("BadUsername");
		}
		return UUID.nameUUIDFromBytes((accountName + "\n" + scope).getBytes(Charset.forName("UTF-8"))).toString();
	}
}
