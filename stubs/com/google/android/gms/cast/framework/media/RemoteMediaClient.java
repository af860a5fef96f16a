// Stand-in for the Google Cast framework (play-services-cast-framework 16), served only for AndroidX: only the members the app calls. A cast device is found only when the system property cast.device names one (-Dcast.device=NAME); the cast button (MediaRouteButton stand-in) then starts a session on it and, clicked again, ends it.
package com.google.android.gms.cast.framework.media;

import android.util.Log;

import com.google.android.gms.cast.MediaInfo;

/** The device's player: it logs what it is asked to do. */
public class RemoteMediaClient {
    private final String device;

    public RemoteMediaClient(String device) {
        this.device = device;
    }

    public void load(MediaInfo mediaInfo) {
        Log.i("CastStandIn", device + ": load " + mediaInfo.getContentId());
    }

    public void play() {
        Log.i("CastStandIn", device + ": play");
    }

    public void pause() {
        Log.i("CastStandIn", device + ": pause");
    }

    public void stop() {
        Log.i("CastStandIn", device + ": stop");
    }

    public void seek(long position) {
        Log.i("CastStandIn", device + ": seek " + position);
    }
}
