/*
 * Holds a TV wall cover's id, time, title, image url and video list for Serializable storage and
 * list diffing. Custom equals and hashCode replace the data-class ones and ignore itemType and
 * isRequestSubList.
 */
package net.lantetix.phone.mvp.data.bean

import java.io.Serializable
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.mvp.model.ListDiffModel

/**
 * 電視牆所對應到的影音
 */
data class TvWallCoverBean (
        var mid: Long,
        var time: Long,
        var title: String,
        var url: String,
        var videoList: MutableList<VideoBean>
) : Serializable, ListDiffModel.Identifiable {

    var itemType = 0
    var isRequestSubList = false

    override val identifier: Long = mid

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is TvWallCoverBean) return false

        if (mid != other.mid) return false
        if (time != other.time) return false

        // title
        if (CommonUtils.areObjectsDifferent(title, other.title)) return false

        // image url
        if (CommonUtils.areObjectsDifferent(url, other.url)) return false

        if (videoList.size != other.videoList.size) return false

        // Only the first videos are compared, so lists [A, B] and [A, C] make two otherwise
        // matching covers equal.
        return when {
            videoList.isEmpty() -> true
            else -> videoList[0] == other.videoList[0] // TODO 現階段先比較第一個項目
        }
    }

    override fun hashCode(): Int {
        var result = mid.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + url.hashCode()
        // Uses only the first video, or 0 when the list is empty, to stay consistent with equals.
        result = 31 * result + (videoList.firstOrNull()?.hashCode() ?: 0)
        return result
    }
}
