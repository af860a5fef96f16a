// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core), not served in a matching version: only the members the app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

/**
 * In this stand-in a media source only carries its URI, which SimpleExoPlayer hands to
 * android.media.MediaPlayer; getUri() is a stand-in detail, not ExoPlayer API.
 */
public abstract class BaseMediaSource implements MediaSource {
    private final Uri uri;

    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
    }
}
