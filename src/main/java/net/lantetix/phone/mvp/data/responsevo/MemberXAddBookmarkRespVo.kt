/*
 * Holds the single favorite_id value of a response as a non-null Long.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class MemberXAddBookmarkRespVo(
        @SerializedName("favorite_id")
        val favoriteId: Long
) {
}
