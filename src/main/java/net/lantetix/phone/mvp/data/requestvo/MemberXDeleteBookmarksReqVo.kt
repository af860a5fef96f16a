/*
 * Requests deletion of bookmarks by id, sending the base account fields plus the ids as a
 * favorite_id list.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

class MemberXDeleteBookmarksReqVo(method: String,
                                   partnerId: String,
                                   partnerHash: String,
                                   account: String,
                                   @SerializedName("favorite_id") val ids: List<Long>) :
        MemberXGetInfoBaseReqVo(method, partnerId, partnerHash, account)
