/*
 * Chat posting modes with their string forms; unrecognized strings map to ALL.
 */
package io.privobex.android.sdk.messaging;

public enum ChatMode {
    ALL, LOGIN, ANCHOR;

    public static final String MODE_ALL = "ALL";
    public static final String MODE_LOGIN = "LOGIN";
    public static final String MODE_ANCHOR = "ANCHOR";

    public static ChatMode fromString(String string) {
        switch (string) {
            case MODE_LOGIN:
                return LOGIN;
            case MODE_ANCHOR:
                return ANCHOR;
            case MODE_ALL:
            // Any other value, including lower-case forms such as "login", falls back to ALL.
            default:
                return ALL;
        }
    }

    @Override
    public String toString() {
        // Constant names are already upper case, so fromString(toString()) gives back the same
        // mode.
        return super.toString().toUpperCase();
    }
}
