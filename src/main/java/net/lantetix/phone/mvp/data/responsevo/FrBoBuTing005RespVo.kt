/*
 * Describes a single video with Kotlin properties that Gson fills from JSON, where each custom
 * getter turns a null backing field into a default on read. Most defaults are 0, false or an empty
 * string, but isCopyright defaults to true and getCopyrightMessage falls back to
 * ProviderRegistry.stringRes. Because Gson writes the backing fields directly, these getters never
 * run during parsing, only when the values are read later.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.provider.ProviderRegistry

class FrBoBuTing005RespVo {

    @SerializedName("on_line")
    var dateSec: Long? = null
        get() = field ?: 0


    var id: Long? = null
        get() = field ?: 0

    var img: String? = null
        get() = field ?: ""

    /**
     * 此影音是否為成人影音
     */
    @SerializedName("adult")
    var isAdult: Boolean? = null
        get() = field ?: false

    @SerializedName("play_time")
    var playTimeSec: Long? = null
        get() = field ?: 0

    @SerializedName("play_url")
    var playUrl: String? = null
        get() = field ?: ""

    var raw: String? = null
        get() = field ?: ""

    @SerializedName("share_link")
    var shareLink: String? = null
        get() = field ?: ""

    var title: String? = null
        get() = field ?: ""

    var type: Short? = null
        get() = field ?: 0

    var url: String? = null
        get() = field ?: ""


    @SerializedName("copyright_message")
    private var copyrightMessage: String? = null
    /**
     * Null and blank are treated alike: a message of only spaces, or no message at all, returns
     * the error_msg_copyright_default string resource instead.
     */
    fun getCopyrightMessage(): String? {
        return if (copyrightMessage == null || copyrightMessage!!.isBlank()) {
            ProviderRegistry.stringRes.getString(R.string.error_msg_copyright_default)
        } else copyrightMessage
    }

    /**
     * 影片描述
     */
    var description: String? = null
        get() = field ?: ""

    /**
     * 影片結束時間
     */
    @SerializedName("end_time")
    var endTimeSec: Long? = null
        get() = field ?: 0

    /**
     * 是否為版權號
     */
    @SerializedName("copyright")
    var isCopyright: Boolean? = null
        get() = if (field == null) true else field!!
        private set

    @SerializedName("room_id")
    var roomId: String? = null
        get() = if (field == null) "" else field

    @SerializedName("room_type")
    var roomType: String? = null
        get() = if (field == null) "" else field

    /**
     * 影片開始時間
     */
    @SerializedName("start_time")
    var startTimeSec: Long? = null
        get() = field ?: 0

    /**
     * Returns the stored list itself when present, and its entries may be null.
     */
    var tags: List<String?>? = null
        get() {
            return if (field == null) {
                emptyList()
            } else field
        }

    @SerializedName("video_type")
    var videoType: Short? = null
        get() {
            return if (field == null) {
                0
            } else field
        }
}
