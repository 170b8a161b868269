/*
 * Static checks for runtime permissions and overlay drawing, plus a jump to this app's system
 * settings page. Every permission check goes through hasPermission. On API 23 and above it asks
 * the global context and caches each result in a shared table. Below API 23 every check returns
 * true.
 */
package com.ixvarex.utilis;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.ixvarex.Application;

import java.util.Hashtable;

public class PermissionUtils {
    /**
     * Maps each permission name to its last checkSelfPermission result. A granted entry is reused
     * without asking again; a denied or absent one is checked again.
     */
    private static Hashtable<String, Integer> sPermissions = new Hashtable<String, Integer>();

    /**
     * hasRequiredPermissions is true only when both of these are granted.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR};

    private PermissionUtils() {
    }

    public static boolean hasRequiredPermissions() {
        return hasPermissions(REQUIRED_PERMISSIONS);
    }

    /**
     * Below Marshmallow the result is true without asking. From M on, Settings.canDrawOverlays
     * decides.
     */
    public static boolean canDrawOverOtherApp() {
        boolean result = true;
        if (UtilsInfo.hasMarshMallow()) {
            result = Settings.canDrawOverlays(Application.getGlobalContext());
        }
        return result;
    }

    /**
     * Returns true only if overlays are allowed and show() did not throw SecurityException.
     * Otherwise the dialog is not shown and false is returned.
     */
    public static boolean showSystemAlertDialog(final Dialog dialog) {
        boolean showPermission = false;
        if (canDrawOverOtherApp()) {
            try {
                dialog.show();
                showPermission = true;
            } catch (SecurityException e) {
            }
        }
        return showPermission;
    }

    public static boolean hasStoragePermission() {
        return PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @TargetApi(23)
    public static boolean hasPermission(String permission) {
        boolean result = true;
        if (UtilsInfo.hasMarshMallow()) {
            // A denied value is checked again so that a grant made later, for example from the
            // settings screen, is picked up.
            if (!sPermissions.containsKey(permission) || sPermissions.get(permission) == PackageManager.PERMISSION_DENIED) {
                Context context = Application.getGlobalContext();
                int permissionState = context.checkSelfPermission(permission);
                sPermissions.put(permission, permissionState);
            }
            // Example: first call for READ_PHONE_STATE has no entry, checkSelfPermission returns
            // PERMISSION_GRANTED, the value is stored, and the method returns true.
            result = (sPermissions.get(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    public static boolean hasPermissions(String[] permissions) {
        boolean result = true;
        // Stops at the first permission not granted. An empty array returns true.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean hasPhonePermission() {
        return hasPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean shouldRequestStoragePermissionFromDetailSettings(Activity activity) {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        return shouldRequestPermissionFromDetailSettings(activity, permissions);
    }

    /**
     * User select "Don't ask again"
     */
    private static boolean shouldRequestPermissionFromDetailSettings(Activity activity, String[] missingPermissions) {
        // Nothing is missing, so there is no reason to open settings.
        if (missingPermissions.length == 0) {
            return false;
        } else {
            // Rationale results are ANDed. shouldShowRequestPermissionRationale is false after
            // "Don't ask again", and also before the first request. Example: rationale true for
            // one permission and false for another gives false, so the method returns true.
            boolean shouldFromDetailSettings = true;
            for(String permission:missingPermissions) {
                shouldFromDetailSettings &= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
            if (shouldFromDetailSettings) return false;//still can request from system dialogs
            else return  true; //go detail settings
        }
    }

    public static void requestPermissionFromDetailSettings(Activity activity) {
        // Opens this app's details screen through a package: URI. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep that screen out of the back stack and out of recents.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        String queryUri = "package:" + Application.getGlobalContext().getPackageName();
        i.setData(Uri.parse(queryUri));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }
}
