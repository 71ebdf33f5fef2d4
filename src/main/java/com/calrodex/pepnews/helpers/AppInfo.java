/*
 * Reads the installed package's version name and code through the package manager. Both public
 * methods share one private lookup. If the package is not found, the lookup reports the exception
 * to Crashlytics and returns null, so callers get an empty name or 0 instead of an exception.
 */
package com.calrodex.pepnews.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The installed app's version, as the package manager reports it.
 */
public class AppInfo {

    public static String getCurrentVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : "";
    }

    public static int getCurrentVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra sections, only the basic fields that the two getters read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }
}
