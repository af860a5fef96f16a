/*
 * Declares callback-style album requests; each takes a CompositeCall and delivers its parsed
 * response object to a Retrofit Callback.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.responsevo.AlbumRespVo
import net.lantetix.phone.mvp.data.responsevo.PhotosRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import retrofit2.Callback

/**
 * Api for album related actions.
 */
interface AlbumApi {
    /**
     * Takes no request tag, unlike loadAlbums.
     */
    fun loadPhotos(albumId: Long,
                   compositeCall: CompositeCall,
                   callback: Callback<PhotosRespVo>)

    fun loadAlbums(reqTag: String,
                   compositeCall: CompositeCall,
                   callback: Callback<ArrayList<AlbumRespVo>>)
}
