// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging 17), served only for AndroidX: only the members the app calls; no message is ever delivered.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private String from;
    private long sentTime;

    private RemoteMessage() {
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }
}
