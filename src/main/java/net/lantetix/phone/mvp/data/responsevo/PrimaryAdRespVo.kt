/*
 * Holds one ad record from JSON: text, a link, up to four image files (each with width, height and
 * name kept as strings), a video file, a link type and a modification time. Each getter returns an
 * empty string or 0 for any absent value. toString reads through those getters, so it prints these
 * defaults rather than null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class PrimaryAdRespVo {

    /**
     * Property names can change freely, but the SerializedName keys must match the JSON exactly,
     * including the file_heigh spelling used for every height key.
     */
    @SerializedName("kind_id") var kindId: String? = null
    get() = field ?: ""
    var title: String? = null
    get() = field ?: ""
    @SerializedName("link_url") var linkUrl: String? = null
    get() = field ?: ""
    @SerializedName("txt_1") var txt1: String? = null
    get() = field ?: ""
    @SerializedName("txt_2") var txt2: String? = null
    get() = field ?: ""

    /**
     * Width and height arrive as strings, so callers must parse them before using them as sizes;
     * an absent one reads as an empty string that will not parse as a number.
     */
    @SerializedName("file_width1") var fileWidth1: String? = null
    get() = field ?: ""
    @SerializedName("file_heigh1") var fileHeight1: String? = null
    get() = field ?: ""
    @SerializedName("file_name1") var fileName1: String? = null
    get() = field ?: ""

    @SerializedName("file_width2") var fileWidth2: String? = null
    get() = field ?: ""
    @SerializedName("file_heigh2") var fileHeight2: String? = null
    get() = field ?: ""
    @SerializedName("file_name2") var fileName2: String? = null
    get() = field ?: ""

    @SerializedName("file_width3") var fileWidth3: String? = null
    get() = field ?: ""
    @SerializedName("file_heigh3") var fileHeight3: String? = null
    get() = field ?: ""
    @SerializedName("file_name3") var fileName3: String? = null
    get() = field ?: ""

    @SerializedName("file_width4") var fileWidth4: String? = null
    get() = field ?: ""
    @SerializedName("file_heigh4") var fileHeight4: String? = null
    get() = field ?: ""
    @SerializedName("file_name4") var fileName4: String? = null
    get() = field ?: ""

    @SerializedName("file_video") var fileVideo: String? = null
    get() = field ?: ""
    /**
     * An absent link type reads as 0 and an absent modification time as 0, so these defaults
     * cannot be told apart from real zero values.
     */
    @SerializedName("app_link_type") var appLinkType: Int? = null
    get() = field ?: 0
    @SerializedName("last_modTime") var lastModTime: Long? = null
    get() = field ?: 0

    companion object {
        /**
         * Shared constant that this class's own members never reference.
         */
        const val DEFAULT_DURATION = 2000L
    }

    override fun toString(): String {
        // Most labels use the JSON key names, but the file name entries use the property names
        // fileName1 to fileName4, and the last two use appLinkType and lastModTime.
        return "PrimaryAdRespVo{" +
                "kind_id='" + kindId + '\'' +
                ", title='" + title + '\'' +
                ", link_url='" + linkUrl + '\'' +
                ", txt_1='" + txt1 + '\'' +
                ", txt_2='" + txt2 + '\'' +
                ", file_width1='" + fileWidth1 + '\'' +
                ", file_heigh1='" + fileHeight1 + '\'' +
                ", fileName1='" + fileName1 + '\'' +
                ", file_width2='" + fileWidth2 + '\'' +
                ", file_heigh2='" + fileHeight2 + '\'' +
                ", fileName2='" + fileName2 + '\'' +
                ", file_width3='" + fileWidth3 + '\'' +
                ", file_heigh3='" + fileHeight3 + '\'' +
                ", fileName3='" + fileName3 + '\'' +
                ", file_width4='" + fileWidth4 + '\'' +
                ", file_heigh4='" + fileHeight4 + '\'' +
                ", fileName4='" + fileName4 + '\'' +
                ", file_video='" + fileVideo + '\'' +
                ", appLinkType='" + appLinkType + '\'' +
                ", lastModTime='" + lastModTime + '}'
    }
}
