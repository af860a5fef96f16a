// Stand-in for the Getui GS SDK (com.getui:gssdk), which no registry serves: only the members the app calls; init does nothing.
package com.getui.gs.sdk;

import android.content.Context;

public class GsManager {
    private static final GsManager INSTANCE = new GsManager();

    private GsManager() {
    }

    public static GsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
