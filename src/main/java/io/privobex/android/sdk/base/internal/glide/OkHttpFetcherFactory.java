package io.privobex.android.sdk.base.internal.glide;

import com.bumptech.glide.load.c.n;
import com.bumptech.glide.load.c.o;
import com.bumptech.glide.load.c.r;
import com.bumptech.glide.load.i;
import com.jalderio.android.http.HttpClients;

import java.io.InputStream;

import okhttp3.e_2;

/**
 * Creates a new fetcher for every load request. Width, height and options are ignored, and every
 * UrlKey is accepted.
 */
public class OkHttpFetcherFactory implements n<UrlKey, InputStream> {
    private final e_2.a_2 callFactory;

    public OkHttpFetcherFactory(e_2.a_2 callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public n.a_2<InputStream> a(UrlKey urlKey,
                                                    int width, int height, i options) {
        return new n.a_2<>(urlKey, new OkHttpFetcher(this.callFactory, urlKey));
    }

    @Override
    public boolean a(UrlKey urlKey) {
        return true;
    }

    public static class Factory implements o<UrlKey, InputStream>
    {
        /**
         * Captured once per Factory instance, when the instance is constructed.
         */
        private e_2.a_2 callFactory = HttpClients.getClient();

        public Factory() {}

        @Override
        public n<UrlKey, InputStream> a(r multiFactory) {
            return new OkHttpFetcherFactory(this.callFactory);
        }

        @Override
        public void a() {
        }
    }
}
