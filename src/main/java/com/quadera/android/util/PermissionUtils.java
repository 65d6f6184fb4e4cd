package com.quadera.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public final class PermissionUtils {

    /**
     * Request permissions boolean.
     *
     * @param activity    the activity
     * @param permissions the permissions
     * @param requestCode the request code
     * @return the boolean
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, Integer requestCode) {
        boolean permissionsGranted = true;
        // request android permissions by API level
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // nothing to request below API 16
        } else {
            // do we have all requested permissions?
            final ArrayList<String> permissionsToRequest = new ArrayList<>();
            for (String permission : permissions) {
                if (PermissionUtils.hasPermission(activity, permission) == false)
                    permissionsToRequest.add(permission);
            }

            if (permissionsToRequest.size() > 0) {
                permissionsGranted = false;
                // offer to ask for permission again
                if (requestCode != null)
                    ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
            }
        }

        return permissionsGranted;
    }

    /**
     * Has permission boolean.
     *
     * @param context    the context
     * @param permission the required permission
     * @return true if permission granted, false otherwise
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
                hasPermission = true;
        } catch (RuntimeException e) {
        }
        return hasPermission;
    }

    /**
     * Checks if all permissions has been granted based on response from {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}
     *
     * @param grantResults the grant results (or empty array in {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])})
     * @return result
     */
    public static boolean allGranted(int[] grantResults) {
        boolean results = false;
        if (grantResults.length > 0) {
            results = true;
            // Check the result of all permissions
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    results = false; // if one is not granted, consider it negative.
                    break;
                }
            }
        }
        return results;
    }
}
