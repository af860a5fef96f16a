package io.privobex.android.sdk.base.internal;

import e.c.o;
import e.c.t;

import proguard.annotation.KeepClassMembers;

/**
 * Paths and query parameter names must match the server exactly, and the response field names are
 * read as JSON keys.
 */
public interface AppApiEndpoint {
    @o(a = "/api/v1/app/token")
    e.b_2<ValidateResponse> validate(@t(a = "client_id") String id, @t(a = "signature") String signature);

    @o(a = "/api/v1/app/members/token")
    e.b_2<TokenResponse> refreshToken(@t(a = "refresh_token") String token);

    /**
     * Field names double as JSON keys, so renaming a field stops it from being filled.
     */
    @KeepClassMembers
    class ValidateResponse {
        public String account_id;
        public String token;
    }

    @KeepClassMembers
    class TokenResponse {
        public String token;
    }
}
