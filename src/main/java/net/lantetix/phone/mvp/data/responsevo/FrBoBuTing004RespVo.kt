/*
 * Models a response with header text fields (description, icon, id, img, subtitle, title) and a
 * list of video items, all filled by Gson from JSON. The nested Item is also the type
 * FrBoBuTing003RespVo uses for a tab's first_video, so changing Item's fields changes both
 * responses. Getters never return null: missing strings read as empty, numbers as 0 and the list
 * as empty, while setters store whatever they get, including null. Item matches the video item in
 * FrBoBuTing002RespVo except that it has no tags and adds videoType.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FrBoBuTing004RespVo {
    fun getDescription(): String? {
        return if (description == null) "" else description
    }

    fun setDescription(description: String?) {
        this.description = description
    }

    private var description: String? = null
    fun getIcon(): String? {
        return if (icon == null) "" else icon
    }

    fun setIcon(icon: String?) {
        this.icon = icon
    }

    private var icon: String? = null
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
    fun getSubtitle(): String? {
        return if (subtitle == null) "" else subtitle
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
    }

    private var subtitle: String? = null
    fun getTitle(): String? {
        return if (title == null) "" else title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    private var title: String? = null
    fun getVideos(): List<Item?>? {
        // Returns the stored list, not a copy, and entries may be null if the JSON array holds
        // nulls.
        return if (videos == null) emptyList() else videos
    }

    fun setVideos(videos: List<Item?>?) {
        this.videos = videos
    }

    /**
     * Filled from the JSON key videos. There is no SerializedName, so renaming this field changes
     * the key Gson expects, as with every unannotated field here.
     */
    private var videos: List<Item?>? = null

    class Item {
        fun getDateSec(): Long? {
            return if (dateSec == null) 0 else dateSec
        }

        fun setDateSec(dateSec: Long?) {
            this.dateSec = dateSec
        }

        /**
         * The wire key on_line maps to dateSec, and the value is kept as sent, with no time
         * conversion.
         */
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
            return if (isAdult == null) false else isAdult
        }

        fun setAdult(isAdult: Boolean?) {
            this.isAdult = isAdult
        }

        /**
         * Backing field for isAdult(), which returns false when the adult key is missing.
         */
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

        /**
         * playUrl comes from play_url while url comes from url. The two are read independently and
         * either may be empty.
         */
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
        /**
         * type and videoType are separate Short fields read from the keys type and video_type.
         * Both read as 0 when absent, so a real 0 cannot be told apart from a missing value.
         */
        fun getVideoType(): Short? {
            return if (videoType == null) 0 else videoType
        }

        fun setVideoType(videoType: Short?) {
            this.videoType = videoType
        }

        @SerializedName("video_type") private var videoType: Short? = null
    }
}
