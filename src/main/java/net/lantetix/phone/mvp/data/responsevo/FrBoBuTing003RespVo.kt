/*
 * Describes a list of tabs filled by Gson from JSON, where each Item carries display text, images,
 * a focus flag and an optional first video typed as FrBoBuTing004RespVo.Item. String, number, flag
 * and list getters substitute an empty string, 0, false or an empty list for null, but
 * getFirstVideo returns the field as is and may be null. The first video uses the same Item type
 * that FrBoBuTing004RespVo uses for its video list, so both responses share one video shape.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FrBoBuTing003RespVo {
    private var tabs: List<Item?>? = null
    fun getTabs(): List<Item?>? {
        return if (tabs == null) emptyList() else tabs
    }

    fun setTabs(tabs: List<Item?>?) {
        this.tabs = tabs
    }

    class Item {
        fun getDescription(): String? {
            return if (description == null) "" else description
        }

        fun setDescription(description: String?) {
            this.description = description
        }

        private var description: String? = null
        fun getFirstVideo(): FrBoBuTing004RespVo.Item? {
            // No default here, so callers must handle null when the JSON has no first_video.
            return firstVideo
        }

        fun setFirstVideo(firstVideo: FrBoBuTing004RespVo.Item?) {
            this.firstVideo = firstVideo
        }

        @SerializedName("first_video") private var firstVideo: FrBoBuTing004RespVo.Item? = null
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

        /**
         * This field has no SerializedName, so Gson reads it from the JSON key isFocus. Its
         * accessors sit at the end of the class.
         */
        private var isFocus: Boolean? = null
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
        fun getUrl(): String? {
            return if (url == null) "" else url
        }

        fun setUrl(url: String?) {
            this.url = url
        }

        private var url: String? = null
        fun isFocus(): Boolean? {
            return if (isFocus == null) false else isFocus!!
        }

        fun setFocus(isFocus: Boolean?) {
            this.isFocus = isFocus
        }
    }
}
