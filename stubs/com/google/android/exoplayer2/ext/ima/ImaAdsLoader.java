// Stand-in for ExoPlayer 2.9 extension-ima (com.google.android.exoplayer:extension-ima), which no registry serves: only the members the app calls; it loads and plays no ads.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ImaAdsLoader implements com.google.android.exoplayer2.source.ads.AdsLoader {

    private final CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new CopyOnWriteArrayList<>();

    private ImaAdsLoader() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            return this;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader();
        }
    }

    /** No IMA ads loader is created by this stand-in. */
    public AdsLoader getAdsLoader() {
        return null;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        callbacks.add(videoAdPlayerCallback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        callbacks.remove(videoAdPlayerCallback);
    }

    public void stopAd() {
    }

    public void release() {
        callbacks.clear();
    }
}
