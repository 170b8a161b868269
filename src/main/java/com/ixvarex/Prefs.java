/*
 * Wraps one private SharedPreferences file in static helpers that read and write string and
 * boolean values and remove keys. The store is opened once, on first use, through a lazily loaded
 * holder. Every write goes through a fresh editor that is committed with apply().
 */
package com.ixvarex;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static final String PREF = "share_pref";
    public static final String PREFS_PROFILE_URI = "profile_uri";
    public static final String PREFS_PHOTO_URI = "photo_uri_";
    public static final String PREFS_HAS_TRIED_WEBVIEW = "has_tried_webview_login";

    public static final String UPLOAD_IP = "upload_ip";
    public static final String USER_ID = "user_id";
    public static final String LOGIN_TYPE = "login_type";
    public static final String USER_NAME = "user_name";
    public static final String USER_MAIL = "user_mail";
    private Context mContext;
    private SharedPreferences mPref;

    private static class Loader {
        /**
         * The JVM initializes Loader, and so builds the single Prefs, only when getInstance first
         * touches it, which makes creation thread-safe without locks.
         */
        static volatile Prefs INSTANCE = new Prefs();
    }

    private static Prefs getInstance() {
        return Loader.INSTANCE;
    }

    private Prefs() {
        mContext = Application.getGlobalContext();
        // Application.getGlobalContext() must return a non-null context by the first Prefs call,
        // or this line throws.
        mPref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public static SharedPreferences getPref() {
        return getInstance().mPref;
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        edit().putString(key, value).apply();
    }


    private static SharedPreferences.Editor edit() {
        return getPref().edit();
    }


    public static boolean getBoolean(String key, boolean defValue) {
        return getPref().getBoolean(key, defValue);
    }


    public static void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        edit().remove(key).apply();
    }
}
