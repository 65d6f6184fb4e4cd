package com.quadera.android.ws;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.quadera.android.App;
import com.quadera.android.AppConstants.KindFlags;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.holder.IntFlag;
import com.quadera.android.holder.RefreshRequest;
import com.quadera.android.util.Logger;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseApiClient {

    final AtomicInteger firstTypeCount;
    final AtomicInteger secondTypeCount;
    final AtomicInteger thirdTypeCount;
    public final RequestQueue requestQueue;
    private final String pathPrefix;
    private final String clientName;

    protected BaseApiClient(final Context context, final String pathPrefix, final String clientName) {
        this.pathPrefix = pathPrefix;
        this.clientName = clientName;
        this.firstTypeCount = new AtomicInteger(0);
        this.secondTypeCount = new AtomicInteger(0);
        this.thirdTypeCount = new AtomicInteger(0);
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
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

    public static String getMediaUrl(final String path) {
        String url = App.getServerUrl();
        return url + path;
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

    public final synchronized void updateCounter(final int requestType, final boolean decrement) {
        if (requestType == KindFlags.kindOne) {
            if (decrement) {
                if (firstTypeCount.decrementAndGet() <= 0) {
                    firstTypeCount.set(0);
                    App.getEventBus().post(new IntFlag(KindFlags.kindOne, true));
                }
            } else {
                firstTypeCount.incrementAndGet();
                if (firstTypeCount.get() == 1) {
                    App.getEventBus().post(new IntFlag(KindFlags.kindOne, false));
                }
            }
        } else if (requestType == KindFlags.kindTwo) {
            if (decrement) {
                if (secondTypeCount.decrementAndGet() <= 0) {
                    secondTypeCount.set(0);
                    App.getEventBus().post(new IntFlag(KindFlags.kindTwo, true));
                }
            } else {
                secondTypeCount.incrementAndGet();
                if (secondTypeCount.get() == 1) {
                    App.getEventBus().post(new IntFlag(KindFlags.kindTwo, false));
                }
            }
        } else if (requestType == KindFlags.kindFour) {
            if (decrement) {
                if (thirdTypeCount.decrementAndGet() <= 0) {
                    thirdTypeCount.set(0);
                    App.getEventBus().post(new IntFlag(KindFlags.kindFour, true));
                }
            } else {
                thirdTypeCount.incrementAndGet();
                if (thirdTypeCount.get() == 1) {
                    App.getEventBus().post(new IntFlag(KindFlags.kindFour, false));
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
        final Response.Listener<T> originalSuccessListener = request.successListener;
        request.successListener = new Response.Listener<T>() {
            @Override
            public final void onResponse(final T response) {
                if (originalSuccessListener != null) {
                    originalSuccessListener.onResponse(response);
                } else {
                    App.getEventBus().postSticky(response);
                }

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

                App.reportException(error);
            }
        };

        request.finishListener = new ApiRequest.FinishListener() {
            @Override
            public final synchronized void onFinished() {
                if (request.requestType == KindFlags.kindOne) {
                    if (firstTypeCount.decrementAndGet() <= 0) {
                        firstTypeCount.set(0);
                        App.getEventBus().post(new IntFlag(KindFlags.kindOne, true));
                    }
                } else if (request.requestType == KindFlags.kindTwo) {
                    if (secondTypeCount.decrementAndGet() <= 0) {
                        secondTypeCount.set(0);
                        App.getEventBus().post(new IntFlag(KindFlags.kindTwo, true));
                    }
                } else if (request.requestType == KindFlags.kindFour) {
                    if (thirdTypeCount.decrementAndGet() <= 0) {
                        thirdTypeCount.set(0);
                        App.getEventBus().post(new IntFlag(KindFlags.kindFour, true));
                    }
                }
            }
        };

        updateCounter(request.requestType, false);

        this.requestQueue.add(request);

        if (App.isDebugMode()) {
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

    private synchronized void publishCounterStates() {
        if (firstTypeCount.get() <= 0) {
            firstTypeCount.set(0);
            App.getEventBus().post(new IntFlag(KindFlags.kindOne, true));
        } else {
            App.getEventBus().post(new IntFlag(KindFlags.kindOne, false));
        }
        if (secondTypeCount.get() <= 0) {
            secondTypeCount.set(0);
            App.getEventBus().post(new IntFlag(KindFlags.kindTwo, true));
        } else {
            App.getEventBus().post(new IntFlag(KindFlags.kindTwo, false));
        }
        if (thirdTypeCount.get() <= 0) {
            thirdTypeCount.set(0);
            App.getEventBus().post(new IntFlag(KindFlags.kindFour, true));
        } else {
            App.getEventBus().post(new IntFlag(KindFlags.kindFour, false));
        }
    }
}
