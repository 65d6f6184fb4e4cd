/*
 * Provides the account authenticator whose binder QuaderaAuthService returns. Almost every request
 * method returns null and ignores its arguments. addAccount also logs the requested account type
 * and token type before returning null. getAccountRemovalAllowed defers to the base-class default.
 * No state is kept between calls, so the framework may call these methods in any order.
 */
package com.quadera.android;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import com.quadera.android.util.Logger;

public final class AccountAuthenticator extends AbstractAccountAuthenticator {

    public AccountAuthenticator(Context context) {
        super(context);
    }

    /**
     * Logging is the only effect here; features and the options bundle are not read.
     */
    public final Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle bundle) throws NetworkErrorException {
        Logger.log("AbstractAccountAuthenticator", "addAccount called s=" + accountType + " s2=" + authTokenType);
        return null;
    }

    public final Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) throws NetworkErrorException {
        return null;
    }

    public final Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) {
        return null;
    }

    /**
     * The AbstractAccountAuthenticator default answers with a result that permits removing the
     * account.
     */
    public final Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account) throws NetworkErrorException {
        return super.getAccountRemovalAllowed(accountAuthenticatorResponse, account);
    }

    public final Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) throws NetworkErrorException {
        return null;
    }

    /**
     * Returns null for every token type, so no label is supplied for any of them.
     */
    public final String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    public final Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] features) throws NetworkErrorException {
        return null;
    }

    public final Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) throws NetworkErrorException {
        return null;
    }
}
