// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core), not served in a matching version: only the members the app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource extends BaseMediaSource {

    private ExtractorMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory implements AdsMediaSource.MediaSourceFactory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        @Override
        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
