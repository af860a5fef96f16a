/*
 * Builds the query for listing a campaign's bookmarks, with a flag asking for each bookmark's
 * payload, optional paging and a nested ordering object. Only the sub2_id ordering has a value by
 * default.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

class MemberXGetBookmarksReqVo(method: String,
                                partnerId: String,
                                partnerHash: String,
                                account: String,
                                val campaign: String,
                                @SerializedName("with_param") val withParam: Boolean) :
        MemberXGetInfoBaseReqVo(method, partnerId, partnerHash, account) {

    /**
     * The setters are private, so callers can read limit and page but cannot assign them.
     */
    var limit: Int? = null
        private set
    var page: Int? = null
        private set
    @SerializedName("order_by")
    val orderBy: Order = Order()

    class Order {
        @SerializedName("favorite_id")
        var favoriteId: Long? = null
        @SerializedName("main_id")
        var mainId: Long? = null
        @SerializedName("sub1_id")
        var subId: Long? = null
        // DESC puts the newest bookmark time first; the other Order keys are null unless set.
        @SerializedName("sub2_id")
        var bookmarkTime: String = "DESC"
        @SerializedName("sub3_id")
        var firstVideoCreateTime: Long? = null
    }
}
