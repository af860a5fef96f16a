/*
 * Holds an id and share counts parsed from JSON. share itself may be null, while its two counts
 * read as 0 when missing.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FbCommentCountRespVo {

    var id: String? = null
        get() = field ?: ""

    var share: Share? = null

    class Share {

        @SerializedName("comment_count")
        var commentCount :Int? = 0
            get() = field ?: 0

        @SerializedName("share_count")
        var shareCount :Int? = 0
            get() = field ?: 0

    }

}
