package net.lantetix.phone.mvp.data.queryvo

/**
 * 影片資訊: the video is picked by its id.
 */
internal class FrBoBuTing005QueryVo : BaseQueryVo() {

    var vid: Long = 0

    override fun getQueryParams(): HashMap<String, String> = hashMapOf("vid" to vid.toString())
}
