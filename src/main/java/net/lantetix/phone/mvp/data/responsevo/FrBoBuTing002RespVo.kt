/*
 * Models a response holding a list of video items that Gson fills from JSON. Item fields whose
 * Kotlin names differ from the wire keys are mapped with SerializedName, for example dateSec from
 * on_line and playTimeSec from play_time. Gson writes the private fields directly, so the getters'
 * null defaults only apply when the values are read. A key that is missing or null reads as 0,
 * false, an empty string or an empty list. Numbers are passed through unchanged, with no unit
 * conversion.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FrBoBuTing002RespVo {
    private var videos: List<Item?>? = null
    fun getVideos(): List<Item?>? {
        // Never returns null, but entries can be null when the JSON array contains null elements.
        return if (videos == null) emptyList() else videos
    }

    fun setVideos(videos: List<Item?>?) {
        this.videos = videos
    }

    class Item {
        fun getDateSec(): Long? {
            // A missing on_line key and an explicit 0 both read as 0, so callers cannot tell them
            // apart.
            return if (dateSec == null) 0 else dateSec
        }

        fun setDateSec(dateSec: Long?) {
            this.dateSec = dateSec
        }

        @SerializedName("on_line") private var dateSec: Long? = null
        fun getId(): Long? {
            return if (id == null) 0 else id
        }

        fun setId(id: Long?) {
            this.id = id
        }

        private var id: Long? = null
        fun getImg(): String? {
            return if (img == null) "" else img
        }

        fun setImg(img: String?) {
            this.img = img
        }

        private var img: String? = null
        fun isAdult(): Boolean? {
            // The adult flag reads as false unless the JSON key adult was present and true.
            return if (isAdult == null) false else isAdult
        }

        fun setAdult(isAdult: Boolean?) {
            this.isAdult = isAdult
        }

        @SerializedName("adult") private var isAdult: Boolean? = null
        fun getPlayTimeSec(): Long? {
            return if (playTimeSec == null) 0 else playTimeSec
        }

        fun setPlayTimeSec(playTimeSec: Long?) {
            this.playTimeSec = playTimeSec
        }

        @SerializedName("play_time") private var playTimeSec: Long? = null
        fun getPlayUrl(): String? {
            return if (playUrl == null) "" else playUrl
        }

        fun setPlayUrl(playUrl: String?) {
            this.playUrl = playUrl
        }

        @SerializedName("play_url") private var playUrl: String? = null
        fun getRaw(): String? {
            return if (raw == null) "" else raw
        }

        fun setRaw(raw: String?) {
            this.raw = raw
        }

        private var raw: String? = null
        fun getShareLink(): String? {
            return if (shareLink == null) "" else shareLink
        }

        fun setShareLink(shareLink: String?) {
            this.shareLink = shareLink
        }

        @SerializedName("share_link") private var shareLink: String? = null
        fun getTags(): List<String?>? {
            // Returns the stored list itself, not a copy, so tag entries may be null and get no
            // per-entry default.
            return if (tags == null) emptyList() else tags
        }

        fun setTags(tags: List<String?>?) {
            this.tags = tags
        }

        @SerializedName("tags") private var tags: List<String?>? = null
        fun getTitle(): String? {
            return if (title == null) "" else title
        }

        fun setTitle(title: String?) {
            this.title = title
        }

        private var title: String? = null
        fun getType(): Short? {
            return if (type == null) 0 else type
        }

        fun setType(type: Short?) {
            this.type = type
        }

        private var type: Short? = null
        fun getUrl(): String? {
            return if (url == null) "" else url
        }

        fun setUrl(url: String?) {
            this.url = url
        }

        private var url: String? = null
    }
}
