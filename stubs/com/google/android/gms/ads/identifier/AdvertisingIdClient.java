// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient: the served play-services-ads-identifier
// asks the device's Google Play services for the advertising id, and no Play services can be had here. Like the
// device's service, it hands out one random id per device and keeps it (in the app's shared preferences).
// The served library is left out of the build; this stand-in takes its place.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("advertising_id_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
