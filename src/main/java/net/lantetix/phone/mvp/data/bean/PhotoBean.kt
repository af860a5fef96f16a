package net.lantetix.phone.mvp.data.bean

import java.io.Serializable

data class PhotoBean(var id : Long,//photo id
                     var fbComment : String ,
                     var urlShare : String ,//Share link
                     var img : String,//picture url
                     var description : String //picture description

    ) : Serializable {

    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var ad : AdBean? = null
}
