package net.lantetix.phone.mvp.viewmodel

/**
 * 代表含有內文的資料。
 */
interface ContentInfo {

    val title: String

    val subtitle: String

    val url: String

    /**
     * Position of this entry; nothing here fixes its base or range.
     */
    val index: Int
}
