package net.lantetix.phone.mvp.data.responsevo

/**
 * Response data of an audio item.
 *
 */
class AudioRespVo {

    /**
     * Get the unique audio ID.
     */
    var id: Long? = null
        get() = field ?: 0L

    /**
     * Get the audio title.
     */
    var title: String? = null
        get() = field ?: ""

    /**
     * Get the cover image URL of the audio.
     */
    var coverUrl: String? = null
        get() = field ?: ""

    /**
     * Get the actual audio URL.
     */
    var mediaUrl: String? = null
        get() = field ?: ""

    /**
     * Get the audio type.
     */
    var type: Short? = null
        get() = field ?: 0
}
