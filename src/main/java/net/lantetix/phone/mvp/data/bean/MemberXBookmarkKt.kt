@file:JvmName("MemberXBookmarkKt")

package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity

/**
 * [MemberXBookmarkSubcategoryBean] 轉換成 [SubcategoryBookmarkEntity]
 */
fun MemberXBookmarkSubcategoryBean.toBookmarkSubcategoryEntity(): SubcategoryBookmarkEntity {
    // Only the ids and the two times come from the bean. The other channel fields are left empty
    // or 0.
    return SubcategoryBookmarkEntity(
        channelId = this.mainId,
        channelTitle = "",
        channelNameEn = "",
        channelImage = "",
        channelPictureEditor = "",
        channelLastModify = 0L,
        firstVideoCreateTime = this.firstVideoCreateTime,
        firstVideoTitle = "",
        bookmarkTime = this.bookmarkTime,
        bookmarkId = this.favoriteId
    )
}

/**
 * [MemberXBookmarkNewsBean] 轉換成 [NewsBookmarkEntity]
 */
fun MemberXBookmarkNewsBean.toBookmarkNewsEntity(): NewsBookmarkEntity {
    // toInt keeps only the low 32 bits of subId, so 4294967301 becomes 5. newsIsEssence is always
    // false.
    return NewsBookmarkEntity(
        newsId = this.subId.toInt(),
        newsChannelId = this.mainId,
        newsTitle = this.title,
        newsImage = this.img,
        newsIsAdult = this.isAdult,
        newsIsEssence = false,
        newsUpdateTime = this.date,
        bookmarkTime = this.bookmarkTime,
        bookmarkId = this.favoriteId
    )
}

/**
 * [MemberXBookmarkVideoBean] 轉換成 [VideoBookmarkEntity]
 */
fun MemberXBookmarkVideoBean.toBookmarkVideoEntity(): VideoBookmarkEntity {
    return VideoBookmarkEntity(
        channelId = this.mainId,
        channelTitle = this.title,
        channelImage = this.img,
        channelIsAdult = this.isAdult,
        channelDate = this.date,
        bookmarkTime = this.bookmarkTime,
        bookmarkId = this.favoriteId
    )
}

/**
 * mainId becomes the id. subId is narrowed to a Short, keeping only its low 16 bits.
 */
fun Iterable<BookmarkItemBean>.toTrimmedNewsBeans(): List<TrimmedNewsBean> = map { bookmarkItemBean: BookmarkItemBean ->
    TrimmedNewsBean(
        id = bookmarkItemBean.mainId,
        type = bookmarkItemBean.subId.toShort(),
        title = bookmarkItemBean.title,
        isAdult = bookmarkItemBean.isAdult
    )
}
