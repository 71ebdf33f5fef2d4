// Stand-in for Google Mobile Ads (play-services-ads): the build does not use the ad SDK. Callers
// override the callbacks they need; all are empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** Older form of the failure callback, given only the error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClosed() {
    }
}
