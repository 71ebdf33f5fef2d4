// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): the served versions lack the API this
// app was written against (ExoPlayerFactory, ExtractorMediaSource, ...), so a plain player is used.
// A piece of media for the player, known by its address and read through a data source factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

public abstract class BaseMediaSource {
    protected final Uri uri;
    protected final DefaultDataSourceFactory dataSourceFactory;

    protected BaseMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Reads the media and returns its video's width and height; fails when it can't, or finds none. */
    public abstract int[] readVideoSize() throws IOException;
}
