// Stand-in for the Google Cast framework (play-services-cast-framework 16), served only for AndroidX: only the members the app calls; no cast device is ever found.
package com.google.android.gms.cast.framework;

import java.util.concurrent.CopyOnWriteArraySet;

public class SessionManager {
    private final CopyOnWriteArraySet<SessionManagerListener<Session>> listeners = new CopyOnWriteArraySet<>();

    SessionManager() {
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    /** No session is ever started by this stand-in. */
    public CastSession getCurrentCastSession() {
        return null;
    }
}
