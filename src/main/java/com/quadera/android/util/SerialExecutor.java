/*
 * Each submitted task is wrapped so that finishing it, even by an exception, starts the next
 * queued one. activeRunnable is null only while nothing is queued or running, and both methods
 * lock the executor.
 */
package com.quadera.android.util;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the submitted tasks one after another on AsyncTask's thread pool.
 */
public final class SerialExecutor implements Executor {
    /**
     * The Tasks.
     */
    final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    /**
     * The Active runnable.
     */
    Runnable activeRunnable;

    /**
     * Schedule next.
     */
    protected synchronized void scheduleNext() {
        // An empty queue sets activeRunnable to null, so the next execute call starts its task at
        // once.
        if ((activeRunnable = tasks.poll()) != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(activeRunnable);
        }
    }

    @Override
    public synchronized void execute(final Runnable command) {
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    command.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (activeRunnable == null) {
            scheduleNext();
        }
    }
}
