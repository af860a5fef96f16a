/*
 * Carries header text fields and a list of TvWallVideoRespVo entries filled by Gson from JSON.
 * Getters never return null, swapping null for an empty string, 0 or an empty list, while setters
 * store values as given.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FrBoBuTing008RespVo {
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
    fun getImage(): String? {
        return if (image == null) "" else image
    }

    fun setImage(image: String?) {
        this.image = image
    }

    /**
     * Read from the key img, yet exposed as image through getImage and setImage, unlike the img
     * fields in the other response types.
     */
    @SerializedName("img") private var image: String? = null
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
    fun getVideos(): List<TvWallVideoRespVo?>? {
        // Returns the stored list, not a copy, and entries may be null.
        return if (videos == null) emptyList() else videos
    }

    fun setVideos(videos: List<TvWallVideoRespVo?>?) {
        this.videos = videos
    }

    private var videos: List<TvWallVideoRespVo?>? = null
}
