/*
 * Small helpers around the Facebook SDK's current access token: login checks, permission checks
 * and logout.
 */
package com.quadera.android.util;

import com.facebook.AccessToken;
import com.quadera.android.App;

public final class FacebookUtils {

    public static boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }


    public static boolean hasFacebookPermission(String permission) {
        // Returns false when there is no token or when its permission set is null.
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions() != null && AccessToken.getCurrentAccessToken().getPermissions().contains(permission);
    }


    public static void logout() {
        if (isLoggedIn()) {
            // The skip flag is set only when a token exists, and it is set before logOut clears
            // that token.
            App.setTokenInvalidationSkipped(true);
            com.facebook.login.LoginManager.getInstance().logOut();
        }
    }

}
