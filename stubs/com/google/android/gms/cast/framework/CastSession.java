// Stand-in for the Google Cast framework (play-services-cast-framework 16), served only for AndroidX: only the members the app calls. A cast device is found only when the system property cast.device names one (-Dcast.device=NAME); the cast button (MediaRouteButton stand-in) then starts a session on it and, clicked again, ends it.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    final String device;
    private final RemoteMediaClient remoteMediaClient;

    CastSession(String device) {
        this.device = device;
        this.remoteMediaClient = new RemoteMediaClient(device);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }
}
