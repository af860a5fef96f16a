package com.jalderio.android.http.interceptor;

import android.support.v4.i.m;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

public class HeaderInterceptor implements u {
    private final m<String, String> headers;

    /**
     * Instances come only from Builder, which passes its own map rather than a copy. Headers added
     * after build() therefore also reach built interceptors.
     */
    private HeaderInterceptor(m<String, String>headers) {
        this.headers = headers;
    }

    @Override
    public ac a(u.a_2 chain) throws IOException {
        aa request = chain.a();
        aa.a_2 builder = request.e();
        for (int i = 0; i < headers.size(); i++) {
            builder.a(headers.b(i), headers.c(i));
        }

        request = builder.b();

        return chain.a(request);
    }

    public static class Builder {
        private final m<String, String> headers;

        public Builder() {
            headers = new m<>();
        }

        public Builder setUserAgent(String userAgent) {
            return addHeader("User-Agent", userAgent);
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public HeaderInterceptor build() {
            return new HeaderInterceptor(headers);
        }
    }
}
