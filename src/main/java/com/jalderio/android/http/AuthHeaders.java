/*
 * Builds a fresh AuthHeader, lets an optional setter fill it, and sets it on a request builder
 * only when the header reports itself valid.
 */
package com.jalderio.android.http;

import com.jalderio.android.http.auth.AuthHeaderSetter;

import okhttp3.Request;

public class AuthHeaders {

    public static void applyAuthHeader(AuthHeaderSetter setter, Request.Builder builder) {
        AuthHeader header = new AuthHeader();
        if (setter != null) {
            setter.fillHeader(header);
        }

        if (header.isValid()) {
            builder.header(header.getName(), header.getValue());
        }
    }
}
