/*
 * Fills an AuthHeader's value from a TokenProvider, fetching the token anew each time a header is
 * filled; the header name is not set here.
 */
package com.jalderio.android.http.auth;

import com.jalderio.android.http.AuthHeader;

public class AuthHeaderInjector implements AuthHeaderSetter {
    private TokenProvider tokenProvider;

    public AuthHeaderInjector(TokenProvider authDataProvider) {
        this.tokenProvider = authDataProvider;
    }

    @Override
    public void fillHeader(AuthHeader header) {
        header.setValue(tokenProvider.getToken());
    }
}
