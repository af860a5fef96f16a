/*
 * OkHttp interceptor that sets a fixed set of headers, collected by its Builder, on every outgoing
 * request before passing it on.
 */
package com.jalderio.android.http.interceptor;

import android.support.v4.util.SimpleArrayMap;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private final SimpleArrayMap<String, String> headers;

    private HeaderInterceptor(SimpleArrayMap<String, String>headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        for (int i = 0; i < headers.size(); i++) {
            // header() replaces any value the request already had under that name instead of
            // adding a second one.
            builder.header(headers.keyAt(i), headers.valueAt(i));
        }

        request = builder.build();

        return chain.proceed(request);
    }

    public static class Builder {
        private final SimpleArrayMap<String, String> headers;

        public Builder() {
            headers = new SimpleArrayMap<>();
        }

        public Builder setUserAgent(String userAgent) {
            return addHeader("User-Agent", userAgent);
        }

        public Builder addHeader(String key, String value) {
            // Adding the same key twice keeps only the last value.
            headers.put(key, value);
            return this;
        }

        public HeaderInterceptor build() {
            // The interceptor keeps this same map, not a copy, so headers added to the builder
            // afterwards also reach it.
            return new HeaderInterceptor(headers);
        }
    }
}
