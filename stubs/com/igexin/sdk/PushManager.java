// Stand-in for the Getui push SDK (com.getui:sdk 2.x), which no registry serves: only the members the app calls. It
// never connects to Getui's servers: once the app registers its intent service, it hands that service this device's
// client id (made from the package name and ANDROID_ID, the same on every launch) on the main thread; no message arrives.
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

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
        Context app = context.getApplicationContext();
        String device = app.getPackageName() + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String clientId = UUID.nameUUIDFromBytes(device.getBytes()).toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                intentServiceClass.newInstance().deliverClientId(app, clientId);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
