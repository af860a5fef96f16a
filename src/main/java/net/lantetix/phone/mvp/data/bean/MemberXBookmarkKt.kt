/*
 * Turns MemberX bookmark beans into the three bookmark database entities, and bookmark items into
 * trimmed news beans. Each entity takes mainId as its id and bookmarkTime as its createTime, and
 * keeps favoriteId. Fields the source bean lacks are filled with empty strings or zero.
 */
@file:JvmName("MemberXBookmarkKt")

package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity

/**
 * [MemberXBookmarkSubcategoryBean] 轉換成 [SubcategoryBookmarkEntity]
 */
fun MemberXBookmarkSubcategoryBean.toBookmarkSubcategoryEntity(): SubcategoryBookmarkEntity {
    // Only id, videoUpdateTime, createTime and favoriteId come from the bean; title, description,
    // url, icon and img stay empty, and updateTime is 0.
    return SubcategoryBookmarkEntity(
        id = this.mainId,
        title = "",
        description = "",
        url = "",
        icon = "",
        updateTime = 0L,
        videoUpdateTime = this.firstVideoCreateTime,
        img = "",
        createTime = this.bookmarkTime,
        favoriteId = this.favoriteId
    )
}

/**
 * [MemberXBookmarkNewsBean] 轉換成 [NewsBookmarkEntity]
 */
fun MemberXBookmarkNewsBean.toBookmarkNewsEntity(): NewsBookmarkEntity {
    // toInt keeps only the low 32 bits of subId, so 4294967301 becomes 5. hasVideo is always
    // false.
    return NewsBookmarkEntity(
        type = this.subId.toInt(),
        id = this.mainId,
        title = this.title,
        img = this.img,
        isAdult = this.isAdult,
        hasVideo = false,
        publishTime = this.date,
        createTime = this.bookmarkTime,
        favoriteId = this.favoriteId
    )
}

/**
 * [MemberXBookmarkVideoBean] 轉換成 [VideoBookmarkEntity]
 */
fun MemberXBookmarkVideoBean.toBookmarkVideoEntity(): VideoBookmarkEntity {
    // Maps the same fields as the news entity, except that it has no type and no hasVideo.
    return VideoBookmarkEntity(
        id = this.mainId,
        title = this.title,
        img = this.img,
        isAdult = this.isAdult,
        publishTime = this.date,
        createTime = this.bookmarkTime,
        favoriteId = this.favoriteId
    )
}

/**
 * subId.toShort() keeps only the low 16 bits, so a subId of 65537 becomes a type of 1.
 */
fun Iterable<BookmarkItemBean>.toTrimmedNewsBeans(): List<TrimmedNewsBean> = map { bookmarkItemBean: BookmarkItemBean ->
    TrimmedNewsBean(
        id = bookmarkItemBean.mainId,
        type = bookmarkItemBean.subId.toShort(),
        title = bookmarkItemBean.title,
        isAdult = bookmarkItemBean.isAdult
    )
}
