/*
 * Maps album responses to AlbumBean, with one object per response type. Each list result keeps the
 * input order and size.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.AlbumBean

object AlbumMapper {
    @JvmStatic
    fun toAlbumBean(vo: AlbumRespVo): AlbumBean = AlbumBean(vo.kind!!, vo.aid!!, vo.title!!, vo.img!!, vo.pics!!, vo.isAdult!!)

    @JvmStatic
    fun toAlbumBeans(list: List<AlbumRespVo>): List<AlbumBean> = list.map { toAlbumBean(it) }
}

/**
 * Builds the same AlbumBean as toAlbumBean, field by field in the same order, but from search
 * result albums.
 */
object AlbumMapper2 {
    @JvmStatic
    fun toAlbumBeans(list: List<SearchAlbumsRespVo.Album>): List<AlbumBean> = list.map {
        AlbumBean(it.kind!!, it.aid!!, it.title!!, it.img!!, it.pics!!, it.isAdult!!)
    }
}
