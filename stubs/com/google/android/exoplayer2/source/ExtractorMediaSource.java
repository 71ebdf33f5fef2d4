// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): the served versions lack the API this
// app was written against (ExoPlayerFactory, ExtractorMediaSource, ...), so a plain player is used.
// A single media file (for example .mp4).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class ExtractorMediaSource extends BaseMediaSource {
    private ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    /** The size stands in the MP4 track header box ("tkhd") as 16.16 fixed-point numbers. */
    @Override
    public int[] readVideoSize() throws IOException {
        byte[] data = dataSourceFactory.read(uri);
        int type = new String(data, StandardCharsets.ISO_8859_1).indexOf("tkhd");
        if (type < 0 || type + 4 >= data.length) {
            throw new IOException("No track header in " + uri);
        }
        // version 1 boxes hold 64-bit times and duration
        int width = type + (data[type + 4] == 1 ? 92 : 80);
        if (width + 8 > data.length) {
            throw new IOException("Short track header in " + uri);
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new int[]{buffer.getInt(width) >>> 16, buffer.getInt(width + 4) >>> 16};
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
