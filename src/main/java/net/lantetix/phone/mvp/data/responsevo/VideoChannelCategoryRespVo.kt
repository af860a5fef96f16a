/*
 * Holds one entry of a video channel layout. The type value chooses which of the other fields
 * apply, and unset fields read back as neutral defaults.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean

class VideoChannelCategoryRespVo {
    @Type
    var type: Int? = null
        get() = field ?: NOT_SET
    var label: String? = null
        get() = field ?: ""
    /**
     * channel has no fallback getter, so callers must handle null.
     */
    var channel: SubcategoryBean? = null
    /**
     * When the field is null, each read returns a new ArrayList. Items added to that list are not
     * stored.
     */
    var subscriptions: ArrayList<SubcategoryBean>? = null
        get() = field ?: ArrayList()
    var icon: String? = null
        get() = field ?: ""
    var videos: List<VideoBean>? = null
        get() = field ?: emptyList()
    var url: String? = null
        get() = field ?: ""
    var isShowOnLine: Boolean? = null
        get() = field ?: false

    companion object {
        const val NOT_SET = -1
        const val VIDEOS = 0
        const val CHANNEL = 1
        const val HEADER = 2
        const val TOP_BAR = 3

        /**
         * The marker annotation is kept only in source. Nothing checks that type holds one of the
         * constants above.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class Type
    }
}
