/*
 * Keeps process-wide network and power state in static fields and passes changes on to
 * XMPPService. startMonitoring reads the initial connection and registers runtime receivers for
 * power-save changes (API 21+) and doze changes (API 23+). onReceive handles connectivity change
 * broadcasts. Every path stores the active network through updateNetworkState. onReceive and the
 * two inner receivers then start XMPPService with the new state, while onReceive, startMonitoring
 * and refreshNetworkState switch Adjust to match. Leaving power-save or doze sets restorePending,
 * which reconnectIfPending consumes once on API 24+.
 */
package com.quadera.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import com.quadera.android.util.Logger;
import com.quadera.android.xmpp.XMPPService;

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Shared by every instance and both inner receivers; only updateNetworkState writes it.
     */
    private static boolean isConnected = false;
    private static boolean powerSaveMode = false;
    private static boolean dozeMode = false;
    private static boolean restorePending = false;
    /**
     * Holds NetworkInfo.getType() of the active network, or 0 when there is none. 0 also equals
     * ConnectivityManager.TYPE_MOBILE, so a type check must be paired with isConnected, as
     * isMobileConnected does.
     */
    static int connectivityType = 0;
    private static BroadcastReceiver powerSaveReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean wasPowerSaveMode = powerSaveMode;
            powerSaveMode = powerManager.isPowerSaveMode();
            Logger.log("Power mode changed: was=" + wasPowerSaveMode + "; is=" + powerSaveMode);
            // Only a change from on to off marks a restore as pending; entering power-save leaves
            // the flag as it was.
            if (wasPowerSaveMode && !powerSaveMode) restorePending = true;
            // The network is re-read and XMPPService notified only when offline or when App asks
            // for a refresh. A power-mode change while connected otherwise just updates the flag.
            if (!isConnected() || App.shouldRefreshConnection()) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                updateNetworkState(connectivityManager.getActiveNetworkInfo());
                notifyXmppService(context);
            }
        }
    };
    private static BroadcastReceiver dozeReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean wasDozeMode = dozeMode;
            dozeMode = powerManager.isDeviceIdleMode();
            Logger.log("Doze mode changed: was=" + wasDozeMode + "; is=" + dozeMode);
            if (wasDozeMode && !dozeMode) restorePending = true;

            // While idle only the flag changes; the network is re-read and XMPPService notified
            // once idle mode ends.
            if (dozeMode) {
                Logger.log("NetworkStateReceiver", "device is in idle mode");
            } else {
                Logger.log("NetworkStateReceiver", "device is not in idle mode");
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                updateNetworkState(connectivityManager.getActiveNetworkInfo());
                notifyXmppService(context);
            }

        }
    };

    /**
     * Updates the stored state and Adjust but does not start XMPPService; reconnectIfPending calls
     * it just before reconnecting.
     */
    public static void refreshNetworkState(Context c) {
        Logger.log("Refresh network state.");
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        updateNetworkState(connectivityManager.getActiveNetworkInfo());

        App.setAdjustEnabled(isConnected);
    }

    public static void startMonitoring(App app) {
        Logger.log("Network connectivity initiated");
        Logger.log("NetworkStateReceiver", "Network connectivity initiated");
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        updateNetworkState(connectivityManager.getActiveNetworkInfo());

        // isPowerSaveMode needs API 21 and isDeviceIdleMode needs API 23, hence the nested version
        // checks. The initial values are read right after each receiver is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
            app.registerReceiver(NetworkStateReceiver.powerSaveReceiver, intentFilter);
            powerSaveMode = powerManager.isPowerSaveMode();
            Logger.log("Power save mode=" + powerSaveMode);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intentFilter = new IntentFilter();
                intentFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
                app.registerReceiver(NetworkStateReceiver.dozeReceiver, intentFilter);
                dozeMode = powerManager.isDeviceIdleMode();
                Logger.log("Doze mode=" + dozeMode);
            }
        }

        App.setAdjustEnabled(isConnected);
    }

    public static boolean isMobileConnected() {
        return (isConnected) && (connectivityType == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Acts at most once per pending restore: only on API 24+, only after a power-save or doze exit
     * set restorePending, and only while the stored flag says disconnected. The flag is cleared
     * first, so a repeat call returns early. Example: doze ends while offline, restorePending
     * becomes true, and the next call refreshes state and calls reconnect.
     */
    public static void reconnectIfPending(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (!restorePending) {
            return;
        }
        if (isConnected) {
            return;
        }
        restorePending = false;
        refreshNetworkState(context);
        XMPPService.getInstance().reconnect();
    }

    /**
     * A null NetworkInfo means no active network, which gives connected false and type 0.
     */
    private static void updateNetworkState(NetworkInfo networkInfo) {
        boolean wasNetworkConnected = NetworkStateReceiver.isConnected;
        NetworkStateReceiver.isConnected = (networkInfo != null) && (networkInfo.isConnected());

        NetworkStateReceiver.connectivityType = (networkInfo != null ? networkInfo.getType() : 0);
        Logger.log("Connection changed: was=" + wasNetworkConnected + "; is=" + NetworkStateReceiver.isConnected);
        if (NetworkStateReceiver.isConnected) {
            switch (NetworkStateReceiver.connectivityType) {
                case ConnectivityManager.TYPE_WIFI:
                    Logger.log("NetworkStateReceiver", "WIFI network connectivity");
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    Logger.log("NetworkStateReceiver", "3G network connectivity");
                    break;
                default:
                    // networkInfo cannot be null here, because isConnected is true only for a
                    // non-null info.
                    Logger.log("NetworkStateReceiver", networkInfo.getType() + " type network connectivity");
                    break;
            }
        } else {
            Logger.log("NetworkStateReceiver", "There's no network connectivity");
        }
    }

    public static boolean isWifiConnected() {
        return (isConnected) && (connectivityType == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnected() {
        return (isConnected);
    }

    /**
     * Sends the stored snapshot to XMPPService with action "NetworkStateReceiver" and extras
     * isConnected and connectivityType; startService delivers the intent to the service.
     */
    private static void notifyXmppService(Context context) {
        Intent intent = new Intent(context, XMPPService.class);
        intent.setAction("NetworkStateReceiver");
        intent.putExtra("isConnected", isConnected);
        intent.putExtra("connectivityType", connectivityType);
        context.startService(intent);
    }

    public static boolean isPowerSaveMode() {
        return (powerSaveMode);
    }

    public static boolean isDozeMode() {
        return (dozeMode);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("NetworkStateReceiver", "Network connectivity change");
        Logger.log("Network connectivity changed.");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        updateNetworkState(networkInfo);

        // Runs after the new connection flag is stored and before XMPPService is told, so App sees
        // the fresh state.
        App.updateAppInactiveState();
        notifyXmppService(context);

        App.setAdjustEnabled(isConnected);
    }
}
