// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): the served versions lack the API this
// app was written against (ExoPlayerFactory, ExtractorMediaSource, ...), so a plain player is used.
// Hears about data transfers of a data source.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
