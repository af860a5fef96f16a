/*
 * Turns a URI and a content type into an ExoPlayer MediaSource, creating an extractor or HLS
 * factory on first use and reusing it afterwards. It can also wrap a content source in an
 * AdsMediaSource driven by an IMA ads loader. Each created source reports events to the given
 * listener through a handler made when the builder is constructed, so the builder must be created
 * on a thread with a Looper.
 */
package net.lantetix.phone.video.modules

import android.net.Uri
import android.os.Handler
import android.view.ViewGroup
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.Util
import net.lantetix.phone.util.Logger

class MediaSourceBuilder(
    private val dataFactory: DataSource.Factory,
    private val listener: MediaSourceEventListener
) {
    private val handler = Handler()
    private var extractorFactory: ExtractorMediaSource.Factory? = null
    private var hlsFactory: HlsMediaSource.Factory? = null

    /**
     * Build the MediaSource
     */
    fun createMediaSource(uri: Uri, type: Int): MediaSource {
        // A mismatch between the server type and the type inferred from the URI is only logged;
        // the server type still chooses the factory.
        if (type != Util.inferContentType(uri)) {
            Logger.logTrace(
                    javaClass.simpleName,
                    "[buildMediaSource] wrong type from server: ",
                    type,
                    " and content type of uri is ",
                    Util.inferContentType(uri)
            )
        }
        // Events are posted through the handler to the listener passed to the constructor.
        return getSourceFactory(type).createMediaSource(uri).apply { addEventListener(handler, listener) }
    }

    /**
     * Create media source for video plays with ads
     */
    fun createAdsMediaSource(contentMediaSource: MediaSource, imaAdsLoader: ImaAdsLoader, adContainer: ViewGroup): MediaSource {
        Logger.logDebug(javaClass.simpleName, "[buildAdsMediaSource]")
        // The ad source reuses the builder's data source factory for loading ad media.
        return AdsMediaSource(
                contentMediaSource, dataFactory, imaAdsLoader,
                adContainer
        )
    }

    /**
     * Only C.TYPE_OTHER and C.TYPE_HLS are accepted; e.g. C.TYPE_DASH reaches the else branch and
     * throws IllegalStateException.
     */
    private fun getSourceFactory(type: Int): AdsMediaSource.MediaSourceFactory = when (type) {
        C.TYPE_OTHER -> {
            if (extractorFactory == null) {
                extractorFactory = ExtractorMediaSource.Factory(dataFactory)
            }
            extractorFactory!!
        }
        C.TYPE_HLS -> {
            if (hlsFactory == null) {
                hlsFactory = HlsMediaSource.Factory(dataFactory)
            }

            hlsFactory!!
        }
        else -> throw IllegalStateException("Unsupported type: $type")
    }
}
