package com.jalderio.android.http.interceptor;

import java.io.IOException;

import com.jalderio.android.http.RetryHelper;
import com.jalderio.android.http.auth.AuthHeaderSetter;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

public class AuthInterceptor implements u {
    private final AuthHeaderSetter authSetter;

    public AuthInterceptor(AuthHeaderSetter authSetter) {
        this.authSetter = authSetter;
    }

    @Override
    public ac a(u.a_2 chain) throws IOException {
        aa request = chain.a();

        aa.a_2 builder = request.e();
        // Without a setter the request is rebuilt unchanged.
        if (authSetter != null) {
            RetryHelper.applyAuthHeader(authSetter, builder);
        }

        request = builder.b();

        // Proceeds with the rebuilt request, not the original.
        return chain.a(request);
    }
}
