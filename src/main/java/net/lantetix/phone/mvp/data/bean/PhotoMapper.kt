/*
 * Turns a photo set into one PhotoBean per photo, repeating aid, fbComment and urlShare.
 */
@file:JvmName("PhotoMapper")

package net.lantetix.phone.mvp.data.bean

fun PhotosBean.toPhotoBeans(): List<PhotoBean> = photos.map {
    PhotoBean(
        aid,
        fbComment,
        urlShare,
        it.img,
        it.description
    )
}
