// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): the served versions lack the API this
// app was written against (ExoPlayerFactory, ExtractorMediaSource, ...), so a plain player is used.
// Track selection that follows the measured bandwidth.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
