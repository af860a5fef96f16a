// Stand-in for the Google Cast framework (play-services-cast-framework 16), served only for AndroidX: only the members the app calls. A cast device is found only when the system property cast.device names one (-Dcast.device=NAME); the cast button (MediaRouteButton stand-in) then starts a session on it and, clicked again, ends it.
package com.google.android.gms.cast.framework;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

public class SessionManager {
    private final CopyOnWriteArraySet<SessionManagerListener<Session>> listeners = new CopyOnWriteArraySet<>();
    private final CastContext castContext;
    private CastSession session;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return session;
    }

    /** What choosing the device in the route picker does: a session on it starts (nothing when no device is found). */
    public void startSession() {
        String device = CastContext.deviceName();
        if (device == null || session != null) return;
        CastSession starting = new CastSession(device);
        for (SessionManagerListener<Session> l : listeners) l.onSessionStarting(starting);
        starting.connected = true;
        session = starting;
        Log.i("CastStandIn", "session started on " + device);
        castContext.notifyCastState();
        for (SessionManagerListener<Session> l : listeners) l.onSessionStarted(starting, device + "-" + System.identityHashCode(starting));
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession ending = session;
        if (ending == null) return;
        for (SessionManagerListener<Session> l : listeners) l.onSessionEnding(ending);
        ending.connected = false;
        session = null;
        Log.i("CastStandIn", "session ended on " + ending.device);
        castContext.notifyCastState();
        for (SessionManagerListener<Session> l : listeners) l.onSessionEnded(ending, 0);
    }
}
