/*
 * Helpers shared across the app for device and package identity, message timestamps, hex digests,
 * text sharing, e-mail checks, and a full local reset. Each method is static and independent, so
 * they can be called in any order. The methods that need a Context read from it and keep no state
 * between calls. clearAppData is the exception: it works on the application singleton,
 * preferences, database, event bus and network queue.
 */
package com.quadera.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Patterns;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.ws.AccountApiClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public final class AppUtils {

    /**
     * Return pseudo unique ID
     */

    public static String getDeviceId() {
        // Concatenates build properties that stay fixed for a given device model and build, so the
        // first half of the UUID is the same on every unit of that model.
        String m_szDevIDShort = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        String serial = "serial";
        // Reading Build.SERIAL can throw on some platform levels; the literal "serial" then stands
        // in so the second UUID half is still derived from a fixed string.
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            // keep the default value
        }
        // Both 32-bit String hashes are widened to the two long halves of the UUID, giving a
        // stable string for the same hardware fields and serial.
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Return app version name
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = null;
        PackageManager pm = context.getPackageManager();
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to "1.0.0" when the package lookup failed, so callers always receive a
        // non-null string.
        return info != null ? info.versionName : "1.0.0";
    }


    /**
     * Format message date
     */
    public static String formatMessageDate(Context context, Calendar messageDate) {
        Calendar todayDate = Calendar.getInstance();
        String result;
        // Picks one of four formats by distance from now: another year shows the full date; the
        // same month within 7 days shows the weekday; the same day shows the localized "today"
        // prefix; anything else shows day and month.
        if (todayDate.get(Calendar.YEAR) != messageDate.get(Calendar.YEAR)) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            result = sdf.format(messageDate.getTime());
        } else {
            // The day difference is compared only inside the same month, so 2 March against 28
            // February falls through to the "dd-MMM HH:mm" branch although it is only days apart.
            if (todayDate.get(Calendar.MONTH) == messageDate.get(Calendar.MONTH) &&
                    Math.abs(todayDate.get(Calendar.DAY_OF_MONTH) - messageDate.get(Calendar.DAY_OF_MONTH)) < 7) {
                // format as day of week
                if (todayDate.get(Calendar.DAY_OF_MONTH) != messageDate.get(Calendar.DAY_OF_MONTH)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE HH:mm");
                    result = sdf.format(messageDate.getTime());
                } else {
                    // The leading space separates the time from the localized "today" string that
                    // is prepended on the next line.
                    SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm");
                    result = context.getString(R.string.today) + sdf.format(messageDate.getTime());
                }
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM HH:mm");
                result = sdf.format(messageDate.getTime());
            }
        }
        return result;
    }

    /**
     * Get hash string of data
     */
    public static String hashText(final String type, final String data) {
        // If the digest algorithm is not available, the input text itself is returned unchanged
        // instead of a hash.
        String result = data;
        try {
            MessageDigest digester = MessageDigest.getInstance(type);
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that encoding.
            digester.update(data.getBytes());
            byte[] rawBytes = digester.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < rawBytes.length; i++) {
                // Each byte becomes two lowercase hex digits, so an MD5 digest of 16 bytes yields
                // 32 characters.
                sb.append(String.format("%02x", rawBytes[i]));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Share text through the allowed apps
     */

    public static void shareText(Context context, final String title, String text) {
        List<Intent> intents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // Asks the system for every activity that can receive plain text, then keeps only
        // whitelisted packages plus this app's own package.
        List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, 0);
        Intent targetIntent;
        String packageName;
        // When nothing can handle text/plain, the method returns without starting anything.
        if (!activities.isEmpty()) {
            for (ResolveInfo ri : activities) {
                packageName = ri.activityInfo.packageName;
                if (InviteUtils.isAllowedPackage(packageName) || packageName.equals("com.quadera.android")) {
                    targetIntent = new Intent();
                    targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    targetIntent.setAction(Intent.ACTION_SEND);
                    targetIntent.setType("text/plain");
                    targetIntent.putExtra(Intent.EXTRA_TEXT, text);
                    targetIntent.setPackage(packageName);
                    intents.add(targetIntent);
                }
            }
            if (!intents.isEmpty()) {
                // The first allowed intent becomes the chooser's main target and the rest are
                // offered as extra initial intents, so each allowed app appears once.
                Intent chooserIntent = Intent.createChooser(intents.remove(0), title);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            } else {
                // No handler passed the whitelist, so a generic send intent lets the system
                // chooser list every text handler.
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                emailIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(emailIntent, title));
            }
        }
    }

    /**
     * Check e-mail address.
     */
    public static boolean isValidEmail(final CharSequence strValue) {
        // Patterns.EMAIL_ADDRESS must match the whole sequence, so surrounding spaces make the
        // address invalid.
        return Patterns.EMAIL_ADDRESS.matcher(strValue).matches();
    }

    /**
     * Return app version
     */

    public static int getAppVersionCode(Context context) {
        PackageInfo info = null;
        PackageManager pm = context.getPackageManager();
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns -1 when the package lookup failed, a value no installed package reports.
        return (info != null) ? info.versionCode : -1;
    }

    /**
     * Safe clears all data held by application and resets it's state
     */

    public static void clearAppData() {
        // shared preferences
        PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .edit()
                .clear()
                .commit();
        // Resets local state in sequence: preferences are committed synchronously before the
        // social session, sticky events, stored chat list and chat items, contact files and every
        // pending API request are cleared.
        FacebookUtils.logout();
        // clear events held by the event bus
        App.getEventBus().removeAllStickyEvents();
        App.getDaoSession().getQuaderaChatListEntryDao().deleteAll();
        App.getDaoSession().getQuaderaChatItemDao().deleteAll();
        App.clearContactFiles();
        // The filter accepts every request, so all queued and in-flight requests of the account
        // client's queue are cancelled.
        AccountApiClient.getInstance(App.getInstance(), App.getApiBaseUrl(), App.getApiClientName()).requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
