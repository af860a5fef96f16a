package net.lantetix.phone.mvp.model.api

interface ActionReporter {

    fun startSession()

    fun endSession()

    fun reportView(id: Long)

    /**
     * The token is optional and may be null.
     */
    fun reportComment(id: Long, token: String?)

    fun reportLike(id: Long)

    fun reportShare(msg: String)

    /**
     * Only label is required. Category and action may be null.
     */
    fun reportEvent(label: String, category: String?, action: String?)

    fun reportRating(id: Long, rating: Int)

    fun reportProgress(id: Long, progress: Int)

    fun reportWatchTime(id: Long, watchTime: Int)

    fun flushReports()

    fun clearPending()
}
