// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core), not served in a matching version: only the members the app calls.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends BaseMediaSource {

    private HlsMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory implements AdsMediaSource.MediaSourceFactory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        @Override
        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri);
        }
    }
}
