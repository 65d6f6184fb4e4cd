/*
 * Wraps an AsyncTask so that subclasses only implement compute(), which runs on a pool thread. Any
 * exception from compute is stored in error, and the result becomes null. On the UI thread,
 * onPostExecute hands either the error or the result to the first callback that is set, in a fixed
 * priority order. If none is set, it reports the exception or posts a non-null result as a sticky
 * event on the app event bus. Each run is bracketed by updateCounter calls for the backgroundTask
 * kind: false before it starts, and true after it completes or is cancelled.
 */
package com.quadera.android.base;

import android.os.AsyncTask;

import com.quadera.android.App;
import com.quadera.android.AppConstants;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.concurrent.Executor;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jxmpp.stringprep.XmppStringprepException;

public abstract class BackgroundTask<T> {
    public final AsyncTask<Void, Integer, T> task = new AsyncTask<Void, Integer, T>() {
        private T computeResult() {
            T result;
            try {
                // Catching Exception here keeps every failure off the pool thread; onPostExecute
                // reads error, not the null result, to choose the error branch.
                result = BackgroundTask.this.compute();
            } catch (Exception e) {
                BackgroundTask.this.error = e;
                result = null;
            }

            return result;
        }

        @Override
        protected final T doInBackground(Void... voids) {
            return this.computeResult();
        }

        @Override
        protected final void onCancelled(T result) {
            // On cancellation only onResult sees the possibly null result: onFinished and all
            // callbacks are skipped, but the counter is still released so it stays balanced with
            // onPreExecute.
            BackgroundTask.this.onResult(result);
            App.getWsClient().updateCounter(AppConstants.RequestKind.backgroundTask, true);
        }

        @Override
        protected final void onPostExecute(T result) {
            // onFinished runs on both the success and the error path, before any callback is
            // invoked.
            BackgroundTask.this.onFinished();
            App.getWsClient().updateCounter(AppConstants.RequestKind.backgroundTask, true);
            // Errors go to activityCallback, then resultCallback, then progressListener, else to
            // App.reportException; activityCallback.onComplete gets no exception to inspect.
            if(BackgroundTask.this.error != null) {
                if(BackgroundTask.this.activityCallback != null) {
                    BackgroundTask.this.activityCallback.onComplete();
                } else if(BackgroundTask.this.resultCallback != null) {
                    BackgroundTask.this.resultCallback.onError(BackgroundTask.this.error);
                } else if(BackgroundTask.this.progressListener != null) {
                    BackgroundTask.this.progressListener.onError(BackgroundTask.this.error);
                } else {
                    App.reportException(BackgroundTask.this.error);
                }
            } else if(BackgroundTask.this.resultHandler != null) {
                try {
                    BackgroundTask.this.resultHandler.accept(result);
                } catch (SmackException | IOException | XMPPException e) {
                    if(BackgroundTask.this.activityCallback != null) {
                        BackgroundTask.this.activityCallback.onComplete();
                    } else {
                        App.reportException(e);
                    }
                }
            } else if(BackgroundTask.this.resultCallback != null) {
                BackgroundTask.this.resultCallback.onSuccess(result);
            } else if(BackgroundTask.this.progressListener != null) {
                BackgroundTask.this.progressListener.onSuccess();
            } else if(result != null) {
                App.getEventBus().postSticky(result);
            }

        }

        @Override
        protected final void onPreExecute() {
            App.getWsClient().updateCounter(AppConstants.RequestKind.backgroundTask, false);
        }

        @Override
        protected final void onProgressUpdate(Integer... values) {
            // Only the first value of each progress update is forwarded, and updates are dropped
            // when no progressListener is set.
            if(BackgroundTask.this.progressListener != null) {
                BackgroundTask.this.progressListener.onProgress(values[0]);
            }

        }
    };
    /**
     * Written on the pool thread by computeResult and read in onPostExecute; AsyncTask guarantees
     * that the background step finishes before the post-execute step.
     */
    public Exception error;
    BackgroundTask.ResultAction<T> resultHandler = null;
    BackgroundTask.CompletionCallback activityCallback = null;
    BackgroundTask.ResultCallback<T> resultCallback = null;
    /**
     * No constructor sets progressListener; it stays null unless assigned from within this
     * package.
     */
    BackgroundTask.ProgressListener<T> progressListener = null;

    public BackgroundTask(BackgroundTask.ResultAction<T> resultHandler, BackgroundTask.CompletionCallback activityCallback) {
        this.resultCallback = null;
        this.resultHandler = resultHandler;
        this.activityCallback = activityCallback;
    }

    public BackgroundTask(BackgroundTask.ResultAction<T> resultHandler) {
        this.resultHandler = resultHandler;
        this.activityCallback = null;
    }

    public BackgroundTask(BackgroundTask.ResultCallback<T> resultCallback) {
        this.resultHandler = null;
        this.resultCallback = resultCallback;
        this.activityCallback = null;
    }

    public BackgroundTask() {
    }

    protected abstract T compute() throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException;

    protected void onResult(T result) {
    }

    public final void executeOn(Executor ex) {
        // AsyncTask runs each instance once, so calling executeOn or start a second time on the
        // same object throws IllegalStateException.
        this.task.executeOnExecutor(ex, new Void[0]);
    }

    protected void onFinished() {
    }

    public final void cancel() {
        // Passing true interrupts the pool thread while compute runs; because compute declares
        // InterruptedException, blocking calls can end early, and the task then finishes through
        // onCancelled.
        this.task.cancel(true);
    }

    public final void start() {
        this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public interface ProgressListener<T> {
        void onProgress(Integer progress);

        void onSuccess();

        void onError(Exception e);
    }

    public interface ProgressCallback<T> {
        void onStart();

        void onProgress(Integer progress);

        void onError(Exception e);
    }

    public interface PrepareCallback {
        void onResult(Object result);

        void onError(Exception e);
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(Exception e);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface ResultAction<T> {
        void accept(T result) throws SmackException, IOException, XMPPException;
    }
}
