/*
 * Glide model loader that turns a UrlKey into an InputStream over OkHttp. Factory captures the
 * shared client once when created and hands it to each loader it builds; each load gets a new
 * OkHttpFetcher, and the UrlKey itself serves as the cache key. ApiFactory.registerGlideLoader
 * installs Factory.
 */
package io.privobex.android.sdk.base.internal.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.jalderio.android.http.HttpClients;

import java.io.InputStream;

import okhttp3.Call;

public class OkHttpFetcherFactory implements ModelLoader<UrlKey, InputStream> {
    private final Call.Factory callFactory;

    public OkHttpFetcherFactory(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(UrlKey urlKey,
                                                    int width, int height, Options options) {
        // The UrlKey is both the cache key and the source of the fetch URL, so equal keys share
        // cache entries.
        return new ModelLoader.LoadData<>(urlKey, new OkHttpFetcher(this.callFactory, urlKey));
    }

    @Override
    public boolean handles(UrlKey urlKey) {
        // Any UrlKey is accepted; parsing already happened when the key was made.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<UrlKey, InputStream>
    {
        /**
         * Read once per Factory, so a client rebuilt later is not picked up by this instance.
         */
        private Call.Factory callFactory = HttpClients.getClient();

        public Factory() {}

        @Override
        public ModelLoader<UrlKey, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpFetcherFactory(this.callFactory);
        }

        @Override
        public void teardown() {
        }
    }
}
