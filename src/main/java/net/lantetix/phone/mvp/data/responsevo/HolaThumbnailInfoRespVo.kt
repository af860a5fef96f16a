/*
 * Maps thumbnail metadata: the layout in Info, a version string, image URLs and CDN host entries.
 * Except for info, every property getter replaces a missing value with an empty string, zero or a
 * new empty list, so readers need not check for null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 縮圖資訊
 * 同一群的縮圖，分割存在一張圖，以左至右編號。
 */
class HolaThumbnailInfoRespVo {

    var info: Info? = null

    /** 版本 (VER) */
    @SerializedName("VER")
    var version: String? = null
        get() = field ?: ""

    /**
     * When the key is absent, the getter builds a new ArrayList on every read, so items added to
     * the returned list are not kept.
     */
    var urls: ArrayList<String>? = null
        get() = field ?: ArrayList()

    /** CDN 網址 */
    var cdns: ArrayList<Cdn>? = null
        get() = field ?: ArrayList()

    /**
    {"group_size":100,"width":160,"height":120,"count":372,"interval":1}
     */
    inner class Info {
        /**
         * 一群有幾張縮圖。
         */
        @SerializedName("group_size")
        var groupSize: Int? = null
            get() = field ?: 0

        /** 縮圖每張的寬、高像素 */
        var width: Int? = null
            get() = field ?: 0

        var height: Int? = null
            get() = field ?: 0

        var count: Int? = null
            get() = field ?: 0

        /** 幾秒一張縮圖 */
        @SerializedName("interval")
        var intervalSec: Long? = null
            get() = field ?: 0

        override fun toString(): String {
            // Reads through the getters, so absent values print as 0 rather than null.
            return "Info(group_size=$groupSize, width=$width, height=$height, count=$count, interval=$intervalSec)"
        }

    }

    inner class Cdn {

        @SerializedName("hostname")
        var hostName: String? = null
            get() = field ?: ""

        var host: String? = null
            get() = field ?: ""
    }

    override fun toString(): String {
        return "HolaThumbnailInfoRespVo(info=$info, version=$version, urls=$urls, cdns=$cdns)"
    }

}
