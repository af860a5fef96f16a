package net.lantetix.phone.mvp.model.api

interface ActionReporter {

    fun startSession()

    fun endSession()

    fun reportView(id: Long)

    /**
     * The label names the reached progress stage (t0 to t3).
     */
    fun reportComment(id: Long, label: String)

    fun reportLike(id: Long)

    fun reportShare(msg: String)

    /**
     * The label names the reached stage of the ad video (t0 to t4, or loop).
     */
    fun reportEvent(bid: String, bannerId: String, label: String)

    fun reportRating(id: Long, rating: Int)

    fun reportProgress(id: Long, progress: Int)

    fun reportWatchTime(id: Long, watchTime: Int)

    fun flushReports()

    fun clearPending()
}
