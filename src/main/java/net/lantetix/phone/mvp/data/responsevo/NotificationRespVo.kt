/*
 * Builds a push-notification payload from direct values, an Android Bundle or a string map, and
 * every constructor path ends in one syncOptions call that folds the user's light, sound and
 * vibration preferences into defaultOptions. Getters turn missing text into empty strings and a
 * missing id into 0, and toString prints every field with the option bits.
 */
package net.lantetix.phone.mvp.data.responsevo

import android.app.Notification
import android.os.Bundle
import com.google.gson.annotations.SerializedName
import net.lantetix.phone.mvp.provider.ProviderRegistry

class NotificationRespVo {
    @SerializedName("title")
    var title: String? = null
        get() = field ?: ""

    @SerializedName("message")
    var message: String? = null
        get() = field ?: ""

    @SerializedName("msgType")
    var type: String? = null
        get() = field ?: ""

    @SerializedName("msgNews_id")
    var newsId: Long? = null
        get() = field ?: 0

    @SerializedName("msgUrl")
    var url: String? = null
        get() = field ?: ""

    @SerializedName("adult")
    var isAdult: String? = null
        get() = field ?: ""

    @SerializedName("pics")
    var photoPics: String? = null
        get() = field ?: ""

    /**
     * Bit mask of Notification.DEFAULT_* flags; it starts at 0 and is only ever ored into, so each
     * constructor builds it from a clean mask.
     */
    var defaultOptions: Int = 0

    constructor(title : String?, message: String?, type: String?,
                newsId: Long?, url: String?, isAdult: String?,
                photoPics: String?) {
        this.title = title
        this.message = message
        this.type = type
        this.newsId = newsId
        this.url = url
        this.isAdult = isAdult
        this.photoPics = photoPics
        syncOptions()
    }

    /**
     * Delegates to the primary constructor, so syncOptions runs once here too. Bundle.getLong
     * returns 0 when msgNews_id is absent, so newsId is 0 rather than null.
     */
    constructor(data: Bundle) : this(data.getString("title"),
            data.getString("message"),
            data.getString("msgType"),
            data.getLong("msgNews_id"),
            data.getString("msgUrl"),
            data.getString("adult"),
            data.getString("pics"))

    constructor(dataMap: Map<String, String>) {
        // Starts at 0L; if msgNews_id is absent the safe call assigns null, which the getter still
        // reads as 0. A non-numeric value such as "12a" makes toLong throw, the catch swallows it,
        // and 0L stays.
        var newsIdTmp: Long? = 0L
        try {
            val msgNewsId = dataMap["msgNews_id"]
            newsIdTmp = msgNewsId?.toLong()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        this.title = dataMap["title"]
        this.message = dataMap["message"]
        this.type = dataMap["msgType"]
        this.newsId = newsIdTmp
        this.url = dataMap["msgUrl"]
        this.isAdult = dataMap["adult"]
        this.photoPics = dataMap["pics"]
        syncOptions()
    }

    /**
     * Ors the light, sound and vibrate flags into defaultOptions from preferences when the object
     * is built. Later preference changes do not update it. The PUSH_LIGHT, PUSH_SOUND and
     * PUSH_VIBRATION settings are read by isPushLight, isPushSound and isPushVibration.
     */
    private fun syncOptions() {
        val holder = ProviderRegistry.preference
        if (holder.getAppPreference().isPushLight()) {
            defaultOptions = defaultOptions or Notification.DEFAULT_LIGHTS
        }
        if (holder.getAppPreference().isPushSound()) {
            defaultOptions = defaultOptions or Notification.DEFAULT_SOUND
        }
        if (holder.getAppPreference().isPushVibration()) {
            defaultOptions = defaultOptions or Notification.DEFAULT_VIBRATE
        }
    }

    override fun toString(): String {
        return "title=$title, msg=$message, type=$type, newsId=$newsId, url=$url, pics=$photoPics, adult=$isAdult, options=$defaultOptions"
    }
}
