/*
 * Base class for the app's Volley requests: each instance is sent as POST with no retries and a
 * ten-second timeout, and its RequestParams become a JSON body. BaseApiClient.enqueue replaces the
 * success and error listeners and sets the finish listener before queueing, so delivery and
 * cancellation also update the pending-request counters. Subclasses supply parseNetworkResponse.
 */
package com.quadera.android.ws;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest<T> extends Request<T> {

    /**
     * One of the RequestKind values; it selects which pending counter the client updates.
     */
    final int requestType;
    /**
     * Cache lifetimes in milliseconds; GsonRequest builds its own cache entry only when both are
     * non-zero, and both start at 0.
     */
    long maxAge = 0;
    long softTtl = 0;
    Response.Listener<T> successListener;
    Response.ErrorListener errorListener;
    FinishListener finishListener;
    private final RequestParams params;

    public ApiRequest(final String url, final RequestParams params, Response.Listener<T> listener, Response.ErrorListener errorListener, final int requestType) {
        super(Request.Method.POST, url, errorListener);

        this.successListener = listener;
        this.errorListener = errorListener;
        this.params = params;
        this.requestType = requestType;

        // Timeout 10000 ms, zero retries, backoff multiplier 1, so a failed attempt is reported at
        // once.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    /**
     * Tries the ISO pattern with an RFC 822 zone such as +0100, then the same pattern with an ISO
     * 8601 zone such as +01:00; when neither parses, 0 is returned.
     */
    public static long parseDate(final String dateAsString) {
        long dateInMillis = 0;
        DateFormat dfFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            dateInMillis = dfFull.parse(dateAsString).getTime();
        } catch (ParseException e1) {
            dfFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            try {
                dateInMillis = dfFull.parse(dateAsString).getTime();
            } catch (ParseException e2) {
                // Do nothing. Ignore.
            }
        }
        return dateInMillis;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    public String getUrl() {
        // GET (0) and DELETE (3) requests carry their parameters in the query string
        if (getMethod() == Request.Method.GET || getMethod() == Request.Method.DELETE) {
            if (params == null) {
                return super.getUrl();
            }
            final Uri.Builder uriBuilder = Uri.parse(super.getUrl()).buildUpon();
            // Each parameter becomes a query parameter, encoded by Uri.Builder.
            for (final String key : params.params.keySet()) {
                uriBuilder.appendQueryParameter(key, params.params.get(key));
            }

            return uriBuilder.toString();
        }

        return super.getUrl();
    }

    @Override
    protected final void deliverResponse(final T response) {
        successListener.onResponse(response);
    }

    @Override
    public void deliverError(final VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public void cancel() {
        // The finish listener lets the enqueuing client decrement the pending counter for a
        // request that ends without a response.
        if (finishListener != null) {
            finishListener.onFinished();
        }

        super.cancel();
    }

    @Override
    public Map<String, String> getParams() {
        return params != null ? params.params : null;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Parameters go out as one JSON object, matching the application/json type set by
        // GsonRequest; getBytes uses the platform default charset.
        return new JSONObject(getParams()).toString().getBytes();
    }

    public interface FinishListener {
        void onFinished();
    }
}
