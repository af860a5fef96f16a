// Stand-in for the Google Cast framework (play-services-cast-framework 16), served only for AndroidX: only the members the app calls; no cast device is ever found.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    private RemoteMediaClient() {
    }

    public void load(MediaInfo mediaInfo) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seek(long position) {
    }
}
