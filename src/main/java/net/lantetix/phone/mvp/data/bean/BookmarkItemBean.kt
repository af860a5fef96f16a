package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.model.ListDiffModel

/**
 * 書籤項目資料
 */
interface BookmarkItemBean : BookmarkIdentity, ListDiffModel.Identifiable {

    /** 書籤項目的日期 */
    val date: Long

    /** 加入書籤的新聞標題 */
    val title: String

    /** 加入書籤的圖片路徑 */
    val img: String

    /** 是否為 18 禁 */
    val isAdult: Boolean

}
