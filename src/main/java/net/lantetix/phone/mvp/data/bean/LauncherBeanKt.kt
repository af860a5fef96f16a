/*
 * Converts a LauncherBean into an AlbumBean through AlbumMapper, or directly into a
 * SingleChannelBean.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.data.responsevo.AlbumMapper
import net.lantetix.phone.mvp.data.responsevo.AlbumRespVo

fun LauncherBean.toAlbumBean(): AlbumBean {
    return AlbumRespVo().let { vo ->
        vo.aid = this.id
        vo.title = this.title
        // count is always 0 and hidden always false, both fixed in LauncherBean's init, so pics
        // and isAdult always get those values.
        vo.pics = this.count
        vo.isAdult = this.hidden
        AlbumMapper.toAlbumBean(vo)
    }
}

fun LauncherBean.toSingleChannelBean(): SingleChannelBean{
    // The timestamp set by setAdCodes becomes ad2Time.
    return SingleChannelBean(
            id = this.id,
            title = this.title,
            url = this.url,
            ad1Code = this.ad1Code,
            ad2Code = this.ad2Code,
            ad2Time = this.timestamp,
            ad3Code = this.ad3Code)
}
