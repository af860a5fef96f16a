// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core), not served in a matching version: only the members the app calls.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** In this stand-in no ads are inserted: the content plays as it is. */
public final class AdsMediaSource extends BaseMediaSource {

    public interface MediaSourceFactory {
        MediaSource createMediaSource(Uri uri);
    }

    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory,
            AdsLoader adsLoader, ViewGroup adUiViewGroup) {
        super(contentMediaSource instanceof BaseMediaSource ? ((BaseMediaSource) contentMediaSource).getUri() : null);
    }
}
