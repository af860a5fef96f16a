package io.privobex.android.sdk.base.auth;

import com.jalderio.android.http.auth.TokenProvider;

/**
 * How a user enters a chatroom: with a member token, or as GUEST without one.
 */
public class ChatroomAccess implements TokenProvider {
    /**
     * Guests have no token, so their requests carry no authorization header.
     */
    public static final ChatroomAccess GUEST = new ChatroomAccess(null);

    private final String token;

    public ChatroomAccess(String token) {
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }
}
