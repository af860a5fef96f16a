// Stand-in for the Google Cast framework (play-services-cast-framework 16), served only for AndroidX: only the members the app calls; no cast device is ever found.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

public class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();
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

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }
}
