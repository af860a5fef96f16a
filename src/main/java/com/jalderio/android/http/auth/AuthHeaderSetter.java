package com.jalderio.android.http.auth;

import com.jalderio.android.http.AuthHeader;

public interface AuthHeaderSetter {
    /**
     * Called once for every request, with a fresh header.
     */
    void fillHeader(AuthHeader header);
}
