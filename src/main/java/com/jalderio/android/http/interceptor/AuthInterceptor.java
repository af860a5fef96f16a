/*
 * OkHttp interceptor that rebuilds each outgoing request with an auth header from an
 * AuthHeaderSetter, then passes it down the chain.
 */
package com.jalderio.android.http.interceptor;

import java.io.IOException;

import com.jalderio.android.http.AuthHeaders;
import com.jalderio.android.http.auth.AuthHeaderSetter;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    private final AuthHeaderSetter authSetter;

    public AuthInterceptor(AuthHeaderSetter authSetter) {
        this.authSetter = authSetter;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        if (authSetter != null) {
            AuthHeaders.applyAuthHeader(authSetter, builder);
        }

        // A null setter or an invalid header leaves this copy identical to the original request.
        request = builder.build();

        return chain.proceed(request);
    }
}
