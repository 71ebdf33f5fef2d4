// Stand-in for Google Mobile Ads (play-services-ads): the build does not use the ad SDK, and this
// stand-in never fills an ad, so there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to initialize: no ad is ever requested from a server.
    }
}
