// Stand-in for Google Mobile Ads (play-services-ads): the build does not use the ad SDK. Describes
// why a load failed; here it is always "no fill".
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
