// Stand-in for Google Mobile Ads (play-services-ads): the build does not use the ad SDK. A request
// carries no targeting here, since every load ends without a fill.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
