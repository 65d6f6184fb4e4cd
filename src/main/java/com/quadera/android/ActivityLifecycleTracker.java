/*
 * Turns activity resume and pause callbacks into one app-wide foreground or background signal. A
 * resume cancels any pending check, and the first resume after a background report sets foreground
 * and notifies listeners. A pause only marks paused and schedules backgroundCheck after
 * backgroundDelayMs, so moving from one activity to the next reports nothing. onTrimMemory with
 * TRIM_MEMORY_UI_HIDDEN reports background at once. Both transitions also call
 * XMPPService.sendChattingStopped, and the Adjust resume and pause hooks run on every activity
 * resume and pause.
 */
package com.quadera.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.quadera.android.util.Logger;
import com.quadera.android.xmpp.XMPPService;

import java.util.ArrayList;

/*
Detects if app is in background.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private static ActivityLifecycleTracker instance = null;
    /**
     * Static and guarded by its own monitor, so listeners added through any path land in one
     * shared list.
     */
    private static final ArrayList<Listener> listeners = new ArrayList<>();
    /**
     * Example: a pause at t=0 posts the check for t=1500 ms. If the next activity resumes at
     * t=300, removeCallbacks drops it and no background is reported.
     */
    private static int backgroundDelayMs = 1500; // wait inside onPause because it will be resumed when activity is switching to next
    private boolean paused = true;
    boolean foreground = false;
    private Handler handler = new Handler();

    /**
     * Re-tests both flags when it fires. A resume that cleared paused, or an earlier background
     * report that cleared foreground, turns the run into a no-op, so background is not reported
     * twice.
     */
    private Runnable backgroundCheck = new Runnable() {
        public final void run() {
            if (foreground && paused) {
                notifyBackground();
            }
        }
    };

    public static synchronized ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
        }
        return instance;
    }

    public static void addListener(Listener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    private void notifyBackground() {
        foreground = false;
        Logger.info("ActivityLifecycleChecker", "Background");
        XMPPService.sendChattingStopped();
        // Listeners run on a snapshot taken under the lock. The lock is therefore not held during
        // callbacks, and a listener can call addListener without disturbing the loop.
        Object[] copiedListeners = copyListeners();
        if (copiedListeners != null) {
            for (Object l : copiedListeners) {
                ((Listener) l).onBackground();
            }
        }
    }

    private static Object[] copyListeners() {
        synchronized (listeners) {
            Object[] copiedListeners = null;
            // Returns null rather than an empty array when nobody is registered, which is why both
            // callers test for null.
            if (listeners.size() > 0) {
                copiedListeners = listeners.toArray();
            }
            return copiedListeners;
        }
    }

    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public final void onActivityStarted(Activity activity) {
    }

    public final void onActivityResumed(Activity activity) {
        Adjust.onResume();

        paused = false;
        // Drops the check posted by the preceding pause, so a quick switch between activities
        // never fires it.
        handler.removeCallbacks(backgroundCheck);
        if (!foreground) {
            foreground = true;
            Logger.info("ActivityLifecycleChecker", "Foreground");
            XMPPService.sendChattingStopped();
            Object[] copiedListeners = copyListeners();
            if (copiedListeners != null) {
                for (Object l : copiedListeners) {
                    ((Listener) l).onForeground();
                }
            }
        }
    }

    public final void onActivityPaused(Activity activity) {
        Adjust.onPause();
        paused = true;
        handler.removeCallbacks(backgroundCheck);
        handler.postDelayed(backgroundCheck, backgroundDelayMs);
    }

    public final void onActivityStopped(Activity activity) {
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public final void onTrimMemory(int level) {
        // Reports background immediately instead of waiting for the delay. The foreground test
        // stops a second report after the delayed check has already sent one.
        if (level == TRIM_MEMORY_UI_HIDDEN && foreground) {
            handler.removeCallbacks(backgroundCheck);
            notifyBackground();
        }
    }

    public final void onConfigurationChanged(Configuration configuration) {
    }

    public final void onActivityDestroyed(Activity activity) {
    }

    public final void onLowMemory() {
    }

    public interface Listener {
        void onForeground();

        void onBackground();
    }
}
