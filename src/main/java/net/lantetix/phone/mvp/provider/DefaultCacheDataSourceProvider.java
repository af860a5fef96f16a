/*
 * Builds ExoPlayer data-source factories that fetch media over HTTP, or from local and content
 * URIs through the default factory, and can wrap that upstream in an LRU disk cache. Every HTTP
 * request carries a user agent computed once in the constructor. The given transfer listener is
 * attached to both the outer factory and the HTTP factory.
 */
package net.lantetix.phone.mvp.provider;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class DefaultCacheDataSourceProvider implements CacheDataSourceProvider {

    // ///////////////////////////////////////////////////////////////
    // fields and constructor
    // ///////////////////////////////////////////////////////////////

    private Context context;
    private String userAgent;

    public DefaultCacheDataSourceProvider(@NonNull Context context) {
        this.context = context;
        // Util.getUserAgent combines the given name with app version and platform details, so the
        // string is built once and reused for every request.
        this.userAgent = Util.getUserAgent(context, "net.lantetix.ETStarCN");
    }

    // ///////////////////////////////////////////////////////////////
    // public methods
    // ///////////////////////////////////////////////////////////////

    @Override
    public DataSource.Factory createUpstreamFactory(@NonNull TransferListener listener) {
        return new DefaultDataSourceFactory(context, listener, createHttpFactory(listener));
    }

    /**
     * Public although not on the interface. createUpstreamFactory calls it so the HTTP layer
     * shares the same listener and user agent.
     */
    public HttpDataSource.Factory createHttpFactory(@NonNull TransferListener listener) {
        return new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    @Override
    public CacheDataSourceFactory createCacheDataSource(
            @NonNull String cacheDirPath, int maxCacheSize,
            @NonNull TransferListener listener, @NonNull CacheDataSource.EventListener cacheDataSourceEventListener
    ) {
        // 1. create Cache first
        File cacheDir = new File(cacheDirPath);
        // The evictor drops least recently used spans once the cache's total size exceeds
        // maxCacheSize bytes.
        LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
        // Each call creates a new cache over the directory and gives it to the returned factory.
        // Reads hit the cache through a FileDataSource, and misses stream from upstream and are
        // written back in files of at most 2 MiB. Flags 0 turn on no special cache behaviour.
        SimpleCache cache = new SimpleCache(cacheDir, cacheEvictor);

        // 2. convert DataSource.Factory to disk data source
        return new CacheDataSourceFactory(
                cache, createUpstreamFactory(listener), new FileDataSourceFactory(),
                new CacheDataSinkFactory(cache, 2 * 1024 * 1024L), 0, cacheDataSourceEventListener
        );
    }

}
