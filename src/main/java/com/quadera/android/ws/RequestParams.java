/*
 * Key-value holder for request parameters; a repeated key replaces the earlier value.
 */
package com.quadera.android.ws;

import java.util.HashMap;

public final class RequestParams {

    final HashMap<String, String> params = new HashMap<>();

    public final void put(final String key, final String value) {
        params.put(key, value);
    }
}
