/*
 * Holds a Volley queue and three pending-request counters, one per RequestKind, and turns their
 * changes into RequestsIdleEvent posts on the app event bus. enqueue increments the counter of the
 * request's kind and wraps its listeners so a response, an error or a cancellation decrements it;
 * a count rising to 1 posts busy and a count falling to 0 posts idle. The constructor registers
 * the client on the bus, so a RefreshRequest event makes it republish all three states.
 */
package com.quadera.android.ws;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.quadera.android.App;
import com.quadera.android.AppConstants.RequestKind;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.holder.RequestsIdleEvent;
import com.quadera.android.holder.RefreshRequest;
import com.quadera.android.util.Logger;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseApiClient {

    /**
     * Decrements clamp these counters at 0, so an extra decrement cannot leave a negative count
     * behind.
     */
    final AtomicInteger dialogRequestCount;
    final AtomicInteger titleBarRequestCount;
    final AtomicInteger backgroundTaskCount;
    public final RequestQueue requestQueue;
    private final String pathPrefix;
    private final String clientName;

    protected BaseApiClient(final Context context, final String pathPrefix, final String clientName) {
        this.pathPrefix = pathPrefix;
        this.clientName = clientName;
        this.dialogRequestCount = new AtomicInteger(0);
        this.titleBarRequestCount = new AtomicInteger(0);
        this.backgroundTaskCount = new AtomicInteger(0);
        // The application context keeps the queue from holding on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // This registration is what routes RefreshRequest events to onEvent.
        App.getEventBus().register(this);
    }

    /**
     * Cancels every request of the activity that is not cancelled yet and clears its request list.
     */
    public static void cancelAll(final BaseTitleActivity activity) {
        final Vector<ApiRequest> requests = activity.requests;
        for (final ApiRequest req : requests) {
            if (!req.isCanceled()) {
                req.cancel();
            }
        }
        requests.clear();
    }

    /**
     * Unlike resolvePath, media URLs are built from the app's server URL rather than this client's
     * prefix.
     */
    public static String getMediaUrl(final String path) {
        return App.getServerUrl() + path;
    }

    /**
     * Request paths are resolved with this call.
     *
     * @param path path relative to the API base
     * @return Resolved URL
     */
    public final String resolvePath(String path) {
        return pathPrefix + path;
    }

    /**
     * Example for one kind: two enqueued requests raise the count to 1 (busy posted) and 2 (no
     * event); the first reply lowers it to 1 (no event) and the second to 0 (idle posted). Other
     * request types change nothing. Synchronized so no other updateCounter call changes the count
     * between the increment and the check against 1.
     */
    public final synchronized void updateCounter(final int requestType, final boolean decrement) {
        if (requestType == RequestKind.progressDialog) {
            if (decrement) {
                if (dialogRequestCount.decrementAndGet() <= 0) {
                    dialogRequestCount.set(0);
                    App.getEventBus().post(new RequestsIdleEvent(RequestKind.progressDialog, true));
                }
            } else {
                dialogRequestCount.incrementAndGet();
                if (dialogRequestCount.get() == 1) {
                    App.getEventBus().post(new RequestsIdleEvent(RequestKind.progressDialog, false));
                }
            }
        } else if (requestType == RequestKind.titleProgress) {
            if (decrement) {
                if (titleBarRequestCount.decrementAndGet() <= 0) {
                    titleBarRequestCount.set(0);
                    App.getEventBus().post(new RequestsIdleEvent(RequestKind.titleProgress, true));
                }
            } else {
                titleBarRequestCount.incrementAndGet();
                if (titleBarRequestCount.get() == 1) {
                    App.getEventBus().post(new RequestsIdleEvent(RequestKind.titleProgress, false));
                }
            }
        } else if (requestType == RequestKind.backgroundTask) {
            if (decrement) {
                if (backgroundTaskCount.decrementAndGet() <= 0) {
                    backgroundTaskCount.set(0);
                    App.getEventBus().post(new RequestsIdleEvent(RequestKind.backgroundTask, true));
                }
            } else {
                backgroundTaskCount.incrementAndGet();
                if (backgroundTaskCount.get() == 1) {
                    App.getEventBus().post(new RequestsIdleEvent(RequestKind.backgroundTask, false));
                }
            }
        }
    }

    /**
     * Wraps the listeners of the request so that the pending counter of its kind is kept up to date,
     * then adds the request to the queue.
     *
     * @param request request to send
     */
    protected final <T> void enqueue(final ApiRequest<T> request) {
        // The original listeners are captured first because the request's fields are overwritten
        // with wrappers that call them.
        final Response.Listener<T> originalSuccessListener = request.successListener;
        request.successListener = new Response.Listener<T>() {
            @Override
            public final void onResponse(final T response) {
                if (originalSuccessListener != null) {
                    originalSuccessListener.onResponse(response);
                } else {
                    // Without a listener the response is posted sticky, so a subscriber that
                    // registers later still receives it.
                    App.getEventBus().postSticky(response);
                }

                // The counter drops only after the listener has run, so idle is never posted
                // before the result is handled.
                updateCounter(request.requestType, true);
            }
        };

        final Response.ErrorListener originalErrorListener = request.errorListener;
        request.errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(final VolleyError error) {
                if (originalErrorListener != null) {
                    originalErrorListener.onErrorResponse(error);
                } else {
                    App.getEventBus().postSticky(error);
                }

                updateCounter(request.requestType, true);

                // Each error is reported, even when the caller's listener handled it.
                App.reportException(error);
            }
        };

        // Called from ApiRequest.cancel; it repeats the decrement-and-idle branch of updateCounter
        // for the request's kind.
        request.finishListener = new ApiRequest.FinishListener() {
            @Override
            public final synchronized void onFinished() {
                if (request.requestType == RequestKind.progressDialog) {
                    if (dialogRequestCount.decrementAndGet() <= 0) {
                        dialogRequestCount.set(0);
                        App.getEventBus().post(new RequestsIdleEvent(RequestKind.progressDialog, true));
                    }
                } else if (request.requestType == RequestKind.titleProgress) {
                    if (titleBarRequestCount.decrementAndGet() <= 0) {
                        titleBarRequestCount.set(0);
                        App.getEventBus().post(new RequestsIdleEvent(RequestKind.titleProgress, true));
                    }
                } else if (request.requestType == RequestKind.backgroundTask) {
                    if (backgroundTaskCount.decrementAndGet() <= 0) {
                        backgroundTaskCount.set(0);
                        App.getEventBus().post(new RequestsIdleEvent(RequestKind.backgroundTask, true));
                    }
                }
            }
        };

        // Counted before the request is queued, so the counter already includes it when a fast
        // response decrements it.
        updateCounter(request.requestType, false);

        this.requestQueue.add(request);

        if (App.isDebugMode()) {
            // Logs the URL and parameters only in debug mode.
            Logger.debug("BaseApiClient", "New request: " + request.getUrl() + (request.getParams() != null ? " | " + request.getParams().toString() : ""));
        }
    }

    /**
     * Republishes the idle state of every request kind.
     *
     * @param event refresh request
     */
    public void onEvent(final RefreshRequest event) {
        publishCounterStates();
    }

    /**
     * Unlike updateCounter, this posts one event per kind on every call: idle for a count of 0 or
     * less, busy otherwise.
     */
    private synchronized void publishCounterStates() {
        if (dialogRequestCount.get() <= 0) {
            dialogRequestCount.set(0);
            App.getEventBus().post(new RequestsIdleEvent(RequestKind.progressDialog, true));
        } else {
            App.getEventBus().post(new RequestsIdleEvent(RequestKind.progressDialog, false));
        }
        if (titleBarRequestCount.get() <= 0) {
            titleBarRequestCount.set(0);
            App.getEventBus().post(new RequestsIdleEvent(RequestKind.titleProgress, true));
        } else {
            App.getEventBus().post(new RequestsIdleEvent(RequestKind.titleProgress, false));
        }
        if (backgroundTaskCount.get() <= 0) {
            backgroundTaskCount.set(0);
            App.getEventBus().post(new RequestsIdleEvent(RequestKind.backgroundTask, true));
        } else {
            App.getEventBus().post(new RequestsIdleEvent(RequestKind.backgroundTask, false));
        }
    }
}
