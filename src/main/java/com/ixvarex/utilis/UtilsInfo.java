package com.ixvarex.utilis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixvarex.Application;

import java.util.Locale;

public class UtilsInfo {
    /**
     * 0 means not loaded yet. If the lookup fails, the value stays 0 and is tried again on the
     * next call.
     */
    private static int versionCode = 0;

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceDisplay() {
        return Build.DISPLAY;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSettingCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getVersionName() {
        // Returns an empty string when the package lookup throws NameNotFoundException. Unlike
        // versionCode, it is read again on each call.
        String versionName = "";
        try {
            Context context = Application.getGlobalContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static int getVersionCode() {
        if (versionCode == 0) {
            try {
                Context context = Application.getGlobalContext();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return versionCode;
    }

    /**
     * Example: SDK_INT 23 checked against 21 gives true; against 24 it gives false.
     */
    public static boolean hasAndroidVersion(int andVersion) {
        boolean hasAndroidVersion = false;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= andVersion) hasAndroidVersion = true;
        return hasAndroidVersion;
    }

    /**
     * Strictly below the given level. At the same level the result is false, so it always equals
     * !hasAndroidVersion(andVersion).
     */
    public static boolean preAndroidVersion(int andVersion) {
        boolean preAndroidVersion = true;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= andVersion) preAndroidVersion = false;
        return preAndroidVersion;
    }


    public static boolean hasKitKat() {
        return hasAndroidVersion(Build.VERSION_CODES.KITKAT);
    }

    public static boolean hasLollipop() {
        return hasAndroidVersion(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean hasLollipopMr1() {
        return hasAndroidVersion(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean hasMarshMallow() {
        return hasAndroidVersion(Build.VERSION_CODES.M);
    }

    /**
     * Below API 19.
     */
    public static boolean preKitKat() {
        return !hasKitKat();
    }

    public static boolean hasJellyBeanMr2() {
        return hasAndroidVersion(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean preJellyBeanMr2() {
        return !hasJellyBeanMr2();
    }

    public static boolean hasJellyBeanMr1() {
        return hasAndroidVersion(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean preJellyBeanMr1() {
        return !hasJellyBeanMr1();
    }

    public static boolean hasJellyBean() {
        return hasAndroidVersion(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean preJellyBean() {
        return !hasJellyBean();
    }

    public static boolean hasIceCreamSandwich() {
        return hasAndroidVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static String getDeviceIdHash() {
        // getDeviceId never returns null or empty, so getMd5 always gets a real string.
        String deviceId = UtilsInfo.getDeviceId();
        return UtilsHash.getMd5(deviceId);
    }

    /**
     * The telephony id is read only with phone permission and without a SecurityException. A null
     * or empty id falls back to one fixed constant, so all such devices share the same id and the
     * same hash.
     */
    public static String getDeviceId() {
        String deviceId = null;
        if (PermissionUtils.hasPhonePermission()) {
            try {
                TelephonyManager tm = (TelephonyManager) Application.getGlobalContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
            }
        }
        if (deviceId == null || deviceId.equals("")) {
            deviceId = "QWERTYUIOP";
        }
        return deviceId;
    }

}
