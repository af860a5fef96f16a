// Stand-in for the Google IMA SDK 3.10-era API (com.google.ads.interactivemedia.v3), whose served 3.22 does not fit the calls: only the members the app calls; no ads are ever served.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int percentage);

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();
}
