/*
 * Holds a Serializable album record with an id, share and title strings, an adult flag, and a list
 * of nested Photo entries, each with an image and a description.
 */
package net.lantetix.phone.mvp.data.bean

import java.io.Serializable

data class PhotosBean (
        var aid : Long,
        var fbComment : String,
        var urlShare: String,
        var title : String,
        var isAdult : Boolean,
        var photos : List<Photo>) : Serializable {

    data class Photo (
            var img : String ,
            var description : String
    ) : Serializable

}
