/*
 * Records a read news item as a category id, news id and news type, with equality and hashing over
 * exactly those three fields.
 */
package net.lantetix.phone.mvp.data.bean

/**
 * 一個用來描述內文閱讀情況的 Bean
 */
class HaveReadBean(

    /**
     * 分類 ID
     */
    val cid: Short,

    /**
     * 新聞 ID
     */
    val newsId: Long,

    /**
     * 新聞類型
     */
    val newsType: Short
) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is HaveReadBean -> cid == other.cid &&
                    newsId == other.newsId &&
                    newsType == other.newsType
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = cid.toInt()
        // Folds the 64-bit newsId into 32 bits by xoring its high half into its low half before
        // adding it to the hash.
        result = 31 * result + (newsId xor newsId.ushr(32)).toInt()
        result = 31 * result + newsType
        return result
    }

    override fun toString(): String = "HaveReadBean(" +
            "cid=$cid, " +
            "newsId=$newsId, " +
            "newsType=$newsType" +
            ")"

}
