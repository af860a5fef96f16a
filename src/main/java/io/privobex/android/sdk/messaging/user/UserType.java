package io.privobex.android.sdk.messaging.user;

/**
 * Which users a users request asks for.
 */
public enum UserType {
    SUPERVISOR, BLOCKED, ONLINE_USER
}
