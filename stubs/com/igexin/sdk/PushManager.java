// Stand-in for the Getui push SDK (com.getui:sdk 2.x), which no registry serves: only the members the app calls; it never connects, so no client id or message arrives.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class userServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
    }
}
