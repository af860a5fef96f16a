/*
 * Holds a configuration response as a data class and makes it Parcelable so it can be passed
 * between Android components. The Parcel constructor rebuilds the object by reading each value in
 * exactly the order writeToParcel writes it. Booleans travel as ints and lists as long arrays.
 * isForceUpdate and isRemindUpdate classify the update setting by exact string match.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.mvp.data.responsevo.BaseRespVo

/**
 * 設定檔格式
 */
data class ConfigBean(
    /** 設定檔的版本號碼 */
    var version: Int,

    /** 強制更新設定：FORCE代表強制更新、REMIND代表提醒更新 */
    var forceUpdateSettings: String,

    /** 強制更新說明 */
    var forceUpdateMsg: String,

    /** 是否使用原生影片播放器 */
    var isNativePlayerEnabled: Boolean,

    /** 前貼廣告連結網址 */
    var imaPrerollUrl: String,

    /** 硬性提示的選單 id */
    var forceDisplayMenuIds: List<Long>,

    /** 前貼廣告間隔時間 */
    var imaInterval: Int,

    /** 功能選單 */
    var menu: String,

    /** 即時內容區塊排版 */
    var realTime: String,

    /** 活動訊息 */
    var naviEvent: String,

    /** 首頁套版設定 */
    var naviWebView: String,

    /** 直播前貼廣告間隔時間 */
    var imaLiveInterval: Int,

    /** 直播前貼廣告連結網址 */
    var imaLivePrerollUrl: String,

    /** 開機廣告背景圖 */
    var launcherBgUrl: String,

    /** 開機廣告圖示 */
    var launcherImgUrl: String,

    /** 開機廣告 */
    var launchAd: String,

    /** 開機廣告時間間隔 */
    var launchAdTimeInterval: Long,

    /** 隱藏功能清單 */
    var hiddenMenuIds: List<Long>,

    /** 國家縮寫 */
    var countryCode: String,

    /** 文章內嵌廣告 */
    var newsPageAd: String,

    /** 文章內嵌廣告間隔 */
    var newsPageAdInterval: Int
) : BaseRespVo(), Parcelable {
    /** 是否強制更新 */
    fun isForceUpdate(): Boolean {
        // The match is exact and case-sensitive, so "force" or any other value gives false, and
        // both checks can return false together.
        return "FORCE" == forceUpdateSettings
    }

    /** 是否僅提示更新 */
    fun isRemindUpdate(): Boolean {
        return "REMIND" == forceUpdateSettings
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigBean> = object : Parcelable.Creator<ConfigBean> {
            override fun createFromParcel(source: Parcel): ConfigBean = ConfigBean(source)
            override fun newArray(size: Int): Array<ConfigBean?> = arrayOfNulls(size)
        }
    }

    /**
     * The read sequence must mirror writeToParcel one to one. Adding, removing or swapping a field
     * on only one side shifts every later read. Each !! holds because all the String properties
     * are non-null when written.
     */
    @Suppress("ComplexCondition")
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readInt() == 1,
        source.readString()!!,
        source.createLongArray()!!.toList(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.createLongArray()!!.toList(),
        source.readString()!!,
        source.readString()!!,
        source.readInt()
    )

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(version)
        writeString(forceUpdateSettings)
        writeString(forceUpdateMsg)
        // Stored as 1 or 0, and the Parcel constructor treats only 1 as true.
        writeInt(if (isNativePlayerEnabled) 1 else 0)
        writeString(imaPrerollUrl)
        // The list is flattened to a LongArray here. The constructor turns it back into a new List
        // with toList().
        writeLongArray(forceDisplayMenuIds.toLongArray())
        writeInt(imaInterval)
        writeString(menu)
        writeString(realTime)
        writeString(naviEvent)
        writeString(naviWebView)
        writeInt(imaLiveInterval)
        writeString(imaLivePrerollUrl)
        writeString(launcherBgUrl)
        writeString(launcherImgUrl)
        writeString(launchAd)
        writeLong(launchAdTimeInterval)
        writeLongArray(hiddenMenuIds.toLongArray())
        writeString(countryCode)
        writeString(newsPageAd)
        writeInt(newsPageAdInterval)
    }
}
