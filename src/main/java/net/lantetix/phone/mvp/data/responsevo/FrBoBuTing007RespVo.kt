/*
 * Holds a tab list that Gson reads from the JSON key tabs into masterList. Each Item carries an
 * id, title, url, a time value from the key time and an optional first_video typed as
 * TvWallVideoRespVo. Getters give an empty list, 0 or an empty string for nulls, except
 * getFirstVideo, which can return null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FrBoBuTing007RespVo {
    @SerializedName("tabs")
    private var masterList: List<Item?>? = null
    fun getMasterList(): List<Item?>? {
        return if (masterList == null) emptyList() else masterList
    }

    fun setMasterList(masterList: List<Item?>?) {
        this.masterList = masterList
    }

    class Item {
        fun getId(): Long? {
            return if (id == null) 0 else id
        }

        fun setId(id: Long?) {
            this.id = id
        }

        private var id: Long? = null
        fun getTitle(): String? {
            return if (title == null) "" else title
        }

        fun setTitle(title: String?) {
            this.title = title
        }

        private var title: String? = null
        fun getUrl(): String? {
            return if (url == null) "" else url
        }

        fun setUrl(url: String?) {
            this.url = url
        }

        private var url: String? = null
        fun getFirstVideo(): TvWallVideoRespVo? {
            return firstVideo
        }

        fun setFirstVideo(firstVideo: TvWallVideoRespVo?) {
            this.firstVideo = firstVideo
        }

        @SerializedName("first_video") private var firstVideo: TvWallVideoRespVo? = null
        fun getTimeSec(): Long? {
            return if (timeSec == null) 0 else timeSec
        }

        fun setTimeSec(timeSec: Long?) {
            this.timeSec = timeSec
        }

        @SerializedName("time") private var timeSec: Long? = null
    }
}
