/*
 * Plain data record of one news entry's fields, made Serializable so instances can go through Java
 * object serialization.
 */
package net.lantetix.phone.mvp.data.bean

import java.io.Serializable

data class NewsContentBean(
        var id: Long,
        var title: String,
        var url: String,
        var picture: String,
        var fbFeedId: String,
        var date: Long,
        var isAdult: Boolean,
        var newskind: Int,
        var subcategoryId: Int,
        var mediaUrl: String
) : Serializable
