// Stand-in for the Google Cast framework (play-services-cast-framework 16), served only for AndroidX: only the members the app calls. A cast device is found only when the system property cast.device names one (-Dcast.device=NAME); the cast button (MediaRouteButton stand-in) then starts a session on it and, clicked again, ends it.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

public class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager(this);
    private final CopyOnWriteArraySet<CastStateListener> castStateListeners = new CopyOnWriteArraySet<>();

    private CastContext() {
    }

    public static CastContext getSharedInstance() {
        return sharedInstance;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** The CastState: 1 no devices, 2 a device but no session, 4 a session on it. */
    public int getCastState() {
        if (deviceName() == null) return 1;
        return sessionManager.getCurrentCastSession() == null ? 2 : 4;
    }

    /** The new listener hears the current state at once (the stand-in's discovery is done when it is asked). */
    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
        listener.onCastStateChanged(getCastState());
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void notifyCastState() {
        for (CastStateListener listener : castStateListeners) listener.onCastStateChanged(getCastState());
    }

    /** The stand-in's one cast device, or null when none is found. */
    static String deviceName() {
        return System.getProperty("cast.device");
    }
}
