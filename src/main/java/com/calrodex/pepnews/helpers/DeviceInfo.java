/*
 * Static queries about the device: Android version, network and Wi-Fi state, public IP address,
 * display width in density-independent units, and manufacturer, model and SDK strings. Methods
 * that catch failures record them to Crashlytics and return a fallback (false, null or "n/a")
 * instead of throwing.
 */
package com.calrodex.pepnews.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.calrodex.pepnews.services.DataService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

    public static boolean isModernVersion() {
        // The test is strictly greater than KitKat (API 19), so KitKat itself does not count as
        // modern.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network gives null, which counts as offline. Any exception is recorded and
            // also reported as offline.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isWifiAvailable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // This reports only whether the Wi-Fi radio is switched on, not whether it is connected.
        return wifiManager.isWifiEnabled();
    }

    public static String getIpAddress() {
        // The fetched page is searched for the first text wrapped in one specific styled span, and
        // that captured text is returned. No page or no match gives null.
        String html = DataService.getJson("http://www.checkip.org/");
        if (html != null) {
            try {
                String regex = "<span style=\"color: #5d9bD3;\">(.*?)</span>";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(html);

                if (matcher.find()) {
                    return matcher.group(1);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        return null;
    }

    public static int getDisplayWidth(Activity activity) {
        double density = activity.getResources().getDisplayMetrics().density;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // This divides the pixel width by the density and truncates, so 1080 px at density 2.625
        // gives 411.
        return (int) (outMetrics.widthPixels / density);
    }

    public static class PhoneInfo {
        public static String getModel() {
            // "n/a" is returned if reading the build fields throws.
            String model = "n/a";

            try {
                model = Build.MANUFACTURER + " " + Build.MODEL;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            return model;
        }

        public static String getSdk() {
            String sdk = "n/a";

            try {
                sdk = String.valueOf(Build.VERSION.SDK_INT);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            return sdk;
        }
    }
}
