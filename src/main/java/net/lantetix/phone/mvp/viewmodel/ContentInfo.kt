package net.lantetix.phone.mvp.viewmodel

/**
 * 代表含有內文的資料。
 */
interface ContentInfo {

    val m1Json: String

    val m1Title: String

    val m2Title: String

    /**
     * Launch type of this entry; nothing here fixes its base or range.
     */
    val launchType: Int
}
