/*
 * Routes read-status work to one ReadStatusTracker per registered channel, with separate maps for
 * image and video channels. Channels must be registered first; updates and marks for an
 * unregistered channel are silently dropped. Observer and clear calls fan out to every tracker
 * registered at that moment.
 */
package net.lantetix.phone.mvp.model

import java.util.Observer

class MediaModelHub : ReadStatusStore {
    private val imageModels = HashMap<Short, ReadStatusTracker>()
    private val videoModels = HashMap<Short, ReadStatusTracker>()

    fun registerImageTypes(vararg imageTypes: Short) {
        for (channel in imageTypes) {
            // Registering a channel again replaces its tracker, so the hub loses that channel's
            // earlier read ids and observers.
            imageModels[channel] = ReadStatusTracker()
        }
    }

    fun registerVideoTypes(vararg videoTypes: Short) {
        for (channel in videoTypes) {
            videoModels[channel] = ReadStatusTracker()
        }
    }

    fun updateIds(mediaType: Short, channel: Short, ids: List<Long>, removeIds: Boolean) {
        val model = findModel(mediaType, channel)
        model?.setReadIds(ids, removeIds)
    }

    /**
     * Trackers registered after this call do not receive the observer.
     */
    override fun addObserver(observer: Observer?) {
        for (tracker in imageModels.values) {
            tracker.addObserver(observer)
        }
        for (tracker in videoModels.values) {
            tracker.addObserver(observer)
        }
    }

    override fun deleteObserver(observer: Observer?) {
        for (tracker in imageModels.values) {
            tracker.deleteObserver(observer)
        }
        for (tracker in videoModels.values) {
            tracker.deleteObserver(observer)
        }
    }

    override fun markRead(item: ReadStatusTracker.ReadableItem?) {
        val bean = item?.haveReadBean ?: return
        // The bean's cid picks the image or video map, and its newsType picks the channel.
        val model = findModel(bean.cid, bean.newsType)
        model?.markRead(item)
    }

    // media type 1 is image, anything else is video
    private fun findModel(mediaType: Short, channel: Short): ReadStatusTracker? {
        val models = if (mediaType.toInt() == 1) this.imageModels else this.videoModels
        return models.get(channel)
    }

    override fun clearReadIds() {
        for (model in this.imageModels.values) {
            model.clearReadIds()
        }
        for (model in this.videoModels.values) {
            model.clearReadIds()
        }
    }
}
