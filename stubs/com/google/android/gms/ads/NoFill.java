// Stand-in for Google Mobile Ads (play-services-ads): the build does not use the ad SDK. Every load
// ends here: the listener hears, on the main looper as with the real SDK, that no ad was filled.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    /** The SDK's code for a request that succeeded but returned no ad. */
    static final int CODE = 3;
    static final String MESSAGE = "No fill.";

    private NoFill() {
    }

    /**
     * Posts the failure. The listener is asked for when the message runs, so one set right after
     * loadAd still hears it.
     */
    static void post(final Source source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (listener != null) {
                    listener.onAdFailedToLoad(CODE);
                    listener.onAdFailedToLoad(new LoadAdError(CODE, MESSAGE));
                }
            }
        });
    }

    interface Source {
        AdListener listener();
    }
}
