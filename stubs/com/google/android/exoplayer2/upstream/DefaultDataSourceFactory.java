// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core), not served in a matching version: only the members the app calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
    }
}
