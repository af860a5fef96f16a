package io.privobex.android.sdk.messaging;

/**
 * Role of a chat user. The names are the server's role strings.
 */
public enum Role {
    GLOBAL_MANAGER, LOCAL_MANAGER, MASTER, MODERATOR, NORMAL, BLOCKED;

    /**
     * Unlike valueOf, a null or unknown name gives NORMAL instead of throwing.
     */
    public static Role fromString(String name) {
        for (Role role : values()) {
            if (role.name().equals(name)) {
                return role;
            }
        }
        return NORMAL;
    }
}
