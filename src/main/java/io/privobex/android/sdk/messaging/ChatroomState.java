package io.privobex.android.sdk.messaging;

/**
 * Connection state of a chatroom: IDLE, then CONNECTING and CONNECTED, and DISCONNECTING on the
 * way back to IDLE.
 */
public enum ChatroomState {
    IDLE, CONNECTING, CONNECTED, DISCONNECTING
}
