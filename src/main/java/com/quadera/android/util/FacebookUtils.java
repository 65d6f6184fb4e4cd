package com.quadera.android.util;

import com.facebook.AccessToken;
import com.quadera.android.App;

public final class FacebookUtils {

    public static boolean isLoggedIn() {
        return AccessToken.a() != null;
    }


    public static boolean hasFacebookPermission(String permission) {
        return AccessToken.a() != null && AccessToken.a().b != null && AccessToken.a().b.contains(permission);
    }


    public static void logout() {
        if (isLoggedIn()) {
            App.getInstance().setTokenInvalidationSkipped(true);
            com.facebook.login.g.b();
            com.facebook.login.g.c();
        }
    }

}
