// Stand-in for the Google IMA SDK 3.10-era API (com.google.ads.interactivemedia.v3), whose served 3.22 does not fit the calls: only the members the app calls; no ads are ever served.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {

    enum AdEventType {
        LOADED, STARTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();

    Map<String, String> getAdData();
}
