// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): the served versions lack the API this
// app was written against (ExoPlayerFactory, ExtractorMediaSource, ...), so a plain player is used.
// The structure of the media being played, as reported to listeners.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
