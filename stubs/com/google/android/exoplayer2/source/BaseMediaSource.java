// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): the served versions lack the API this
// app was written against (ExoPlayerFactory, ExtractorMediaSource, ...), so a plain player is used.
// A piece of media for the player, known by its address.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class BaseMediaSource {
    private final Uri uri;

    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }
}
