/*
 * Holds an entry whose five constructor values alone decide equals, hashCode and toString. The
 * display fields start at fixed defaults in init, and the three ad codes and the timestamp change
 * only through setAdCodes. Two entries that differ only in subtitle, position or ad codes
 * therefore still compare equal and hash alike.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.util.FeatureRouter

class LauncherBean(
        val id: Long,
        val title: String,
        val type: String,
        val url: String,
        val featureType: FeatureRouter.FeatureType
) {

    val name: String

    var subtitle: String

    var image: String

    var label: String

    var description: String

    var tag: String

    var position: Int

    var visible: Boolean

    var enabled: Boolean

    var clickable: Boolean

    val count: Int

    val hidden: Boolean

    var ad1Code: String
        private set

    var ad2Code: String
        private set

    var ad3Code: String
        private set

    var timestamp: Long
        private set

    /**
     * No property has an initializer, so each must be assigned here. name, count and hidden are
     * val, so every instance keeps an empty name, a count of 0 and hidden set to false; visible
     * starts false, while enabled and clickable start true.
     */
    init {
        this.name = ""
        this.subtitle = ""
        this.image = ""
        this.label = ""
        this.description = ""
        this.tag = ""
        this.position = 0
        this.visible = false
        this.enabled = true
        this.clickable = true
        this.count = 0
        this.hidden = false
        this.ad1Code = ""
        this.ad2Code = ""
        this.ad3Code = ""
        this.timestamp = 0L
    }

    /**
     * Parameter order puts timestamp before ad3Code, unlike the field order, so callers must pass
     * the arguments in this order.
     */
    fun setAdCodes(ad1Code: String, ad2Code: String,timestamp: Long, ad3Code: String) {
        this.ad1Code = ad1Code
        this.ad2Code = ad2Code
        this.timestamp = timestamp
        this.ad3Code = ad3Code
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is LauncherBean -> id == other.id &&
                    title == other.title &&
                    type == other.type &&
                    url == other.url &&
                    featureType == other.featureType
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = (id xor id.ushr(32)).toInt()
        result = 31 * result + title.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + featureType.hashCode()
        return result
    }

    override fun toString(): String {
        return "LauncherBean(id=$id, title=$title, type=$type, url=$url, featureType=$featureType)"
    }

}
