// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): the served versions lack the API this
// app was written against (ExoPlayerFactory, ExtractorMediaSource, ...), so a plain player is used.
// The player: it takes a media source, reports itself ready and, when asked, playing, keeps the
// position it is given and decodes and draws nothing. Listeners hear about changes through the
// main looper, as with the real player.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final DefaultTrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    /** Kept, but never told of a video size: nothing is decoded. */
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();

    private BaseMediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;

    SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
    }

    public void prepare(BaseMediaSource mediaSource) {
        this.mediaSource = mediaSource;
        positionMs = 0;
        setPlaybackState(STATE_BUFFERING);
        setPlaybackState(STATE_READY);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
    }

    /** Stops playback and lets go of the media source; the player can be prepared again. */
    public void stop() {
        mediaSource = null;
        setPlaybackState(STATE_IDLE);
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }
}
