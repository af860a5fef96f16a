// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid 17), served only for AndroidX: only the members the app calls; no token is ever issued.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
