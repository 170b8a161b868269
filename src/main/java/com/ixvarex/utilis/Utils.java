/*
 * Static helpers for network state, membership, background task execution, an id fallback and
 * dp/sp/px conversion. Density values are read once, lazily, through a holder class.
 */
package com.ixvarex.utilis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.ixvarex.Application;
import com.ixvarex.CancellableNetworkProgressAsyncTask;
import com.ixvarex.Prefs;

public class Utils {
    /**
     * Returns true only when an active network exists and is connected and available. A
     * SecurityException is treated as no network.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        try {
            activeNetwork = connManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
        }
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.isAvailable()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * A member is anyone with a non-empty USER_ID in Prefs, as written by a successful Google
     * login.
     */
    public static boolean isMember() {
        return !TextUtils.isEmpty(Prefs.getString(Prefs.USER_ID, ""));
    }

    @SuppressLint("NewApi")
    public static void executeAsyncTaskBackground(AsyncTask asyncTask) {
        // Tasks of this type go through runAsRxHelper instead of normal AsyncTask execution.
        if (asyncTask instanceof CancellableNetworkProgressAsyncTask) {
            ((CancellableNetworkProgressAsyncTask) asyncTask).runAsRxHelper();
        } else {
            // The null array passes no parameters. From Honeycomb on, the thread pool lets tasks
            // run in parallel rather than on the serial default executor.
            Void[] param = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) param);
            } else {
                asyncTask.execute((Object[]) param);
            }
        }
    }

    /**
     * Uses the stored user id if present, otherwise the device-id hash from UtilsInfo.
     */
    public static String getUidOrDeviceIdHash() {
        String uid = Prefs.getString(Prefs.USER_ID, "");
        if (TextUtils.isEmpty(uid)) {
            uid = UtilsInfo.getDeviceIdHash();
        }
        return uid;
    }

    /**
     * The fields are set on first access to this holder, which needs the Application context by
     * then. They keep those values afterward, even if the display or font scale changes.
     */
    private static class ScaleLoader {
        static volatile float scale = Application.getGlobalContext().getResources().getDisplayMetrics().density;
        static volatile float scaledDensity = Application.getGlobalContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dp2px(final float dpValue) {
        // Adding 0.5 rounds positive results to the nearest pixel. Example: density 2.0 and 10.3
        // dp give 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (ScaleLoader.scale * dpValue + 0.5f);
    }

    public static float px2dp(final float pxValue) {
        return pxValue / ScaleLoader.scale;
    }

    public static float sp2px(float sp) {
        // scaledDensity includes the user's font scale. The result is not rounded.
        return ScaleLoader.scaledDensity * sp;
    }
}
