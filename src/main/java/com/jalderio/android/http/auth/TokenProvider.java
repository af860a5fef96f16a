/*
 * Supplies the token string that AuthHeaderInjector places in the header value.
 */
package com.jalderio.android.http.auth;

public interface TokenProvider {
    String getToken();
}
