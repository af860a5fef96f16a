/*
 * Declares how ExoPlayer data-source factories are built: a plain upstream factory, and a
 * disk-caching factory bounded by a directory and a size.
 */
package net.lantetix.phone.mvp.provider;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;

public interface CacheDataSourceProvider {

    DataSource.Factory createUpstreamFactory(@NonNull TransferListener listener);

    /**
     * maxCacheSize is an int, so the cache bound it expresses cannot exceed Integer.MAX_VALUE
     * bytes.
     */
    CacheDataSourceFactory createCacheDataSource(
            @NonNull String cacheDirPath, int maxCacheSize,
            @NonNull TransferListener transferListener, @NonNull CacheDataSource.EventListener cacheDataSourceEventListener
    );

}
