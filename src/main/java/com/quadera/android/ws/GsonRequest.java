/*
 * Volley request that decodes a JSON response into the given class with JsonUtils and turns bad or
 * unsuccessful results into errors. parseNetworkResponse decodes the body with the charset from
 * the response headers, then either builds a cache entry from the maxAge and softTtl inherited
 * from ApiRequest or uses the response's own cache headers. A null result becomes a DataException
 * error and a BaseResponse whose result is not "ok" becomes a MessageException error; encoding and
 * JSON syntax failures become ParseError.
 */
package com.quadera.android.ws;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.quadera.android.App;
import com.quadera.android.error.DataException;
import com.quadera.android.error.MessageException;
import com.quadera.android.util.JsonUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.ws.response.BaseResponse;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public final class GsonRequest<T> extends ApiRequest<T> {

    private final Class<T> responseClass;

    /**
     * Responses whose result property is not "ok" are delivered as errors.
     */
    public GsonRequest(
            final String url,
            final RequestParams params,
            final Class<T> responseClass,
            final Response.Listener<T> listener,
            final Response.ErrorListener errorListener,
            final int requestType) {
        super(url, params, listener, errorListener, requestType);

        this.responseClass = responseClass;
    }

    @Override
    protected final Response<T> parseNetworkResponse(final NetworkResponse response) {
        try {
            final String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers)
            );

            if (App.isDebugMode()) {
                // Logged in 4000-character slices; a 9000-character body prints as 0–4000,
                // 4000–8000 and 8000–9000.
                for (int i = 0; i < json.length(); i += 4000) {
                    Logger.debug(responseClass.getName(), json.substring(i, i + 4000 > json.length() ? json.length() : i + 4000));
                }
            }

            Response<T> parsed;
            if (maxAge != 0 && softTtl != 0) {
                final T result = JsonUtils.fromJson(json, responseClass);
                final long now = System.currentTimeMillis();
                final Map<String, String> headers = response.headers;
                final String dateHeader = headers.get("Date");
                // A missing Date header gives a server date of 0, and parseDate also returns 0 for
                // a value it cannot parse.
                final long serverDate = dateHeader != null ? parseDate(dateHeader) : 0L;
                final String etag = headers.get("ETag");
                // Cache entry built from the configured lifetimes instead of the response's cache headers
                final Cache.Entry entry = new Cache.Entry();
                entry.data = response.data;
                entry.etag = etag;
                // Lifetimes count from parse time: with softTtl 60000 and maxAge 300000 the entry
                // turns stale after one minute and expires after five.
                entry.softTtl = now + softTtl;
                entry.ttl = maxAge + now;
                entry.serverDate = serverDate;
                entry.responseHeaders = headers;
                parsed = Response.success(result, entry);
            } else {
                parsed = Response.success(JsonUtils.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
            }
            // The null check comes first, so a missing result is reported as DataException before
            // the result value of a BaseResponse is examined.
            return parsed.result == null ? Response.error(new VolleyError(new DataException())) :
                    (parsed.result instanceof BaseResponse) && !(((BaseResponse)parsed.result).getResult().equals("ok")) ? Response.error(new VolleyError(new MessageException("Result: "+((BaseResponse)parsed.result).getResult()))) : parsed;
        } catch (final UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (final JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getBodyContentType() {
        // Matches the JSON body produced by ApiRequest.getBody.
        return "application/json";
    }
}
