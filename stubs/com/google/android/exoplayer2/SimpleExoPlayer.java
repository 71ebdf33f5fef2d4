// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): the served versions lack the API this
// app was written against (ExoPlayerFactory, ExtractorMediaSource, ...), so a plain player is used.
// The player: it reads the media source off the main thread with the settings the app gave its
// data source factory. When the video's size is found it reports itself ready and tells its video
// listeners that size; when the media can't be had it reports an error. It reports playing when
// asked, keeps the position it is given and decodes and draws nothing. Listeners hear about
// changes through the main looper, as with the real player.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final DefaultTrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();

    private BaseMediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;

    SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
    }

    public void prepare(final BaseMediaSource mediaSource) {
        this.mediaSource = mediaSource;
        positionMs = 0;
        setPlaybackState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] size = null;
                IOException failure = null;
                try {
                    size = mediaSource.readVideoSize();
                } catch (IOException e) {
                    failure = e;
                }
                final int[] readSize = size;
                final IOException readFailure = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRead(mediaSource, readSize, readFailure);
                    }
                });
            }
        }).start();
    }

    /** On the main looper; a source that was stopped or replaced while it was read reports nothing. */
    private void onRead(BaseMediaSource source, int[] size, IOException failure) {
        if (mediaSource != source) {
            return;
        }
        if (failure == null) {
            setPlaybackState(STATE_READY);
            for (VideoListener listener : videoListeners) {
                listener.onVideoSizeChanged(size[0], size[1], 0, 1f);
            }
        } else {
            setPlaybackState(STATE_IDLE);
            ExoPlaybackException error = new ExoPlaybackException(failure);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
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

    /** Stops and lets go of the listeners; a released player is not used again. */
    public void release() {
        stop();
        listeners.clear();
        videoListeners.clear();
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
