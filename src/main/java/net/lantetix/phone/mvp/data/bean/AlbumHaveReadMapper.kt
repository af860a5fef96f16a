/*
 * Turns an album into a read-marker record built from fixed numeric codes and the album id.
 */
package net.lantetix.phone.mvp.data.bean

fun toHaveReadBean(bean: AlbumBean): HaveReadBean {
    return createHaveRead(bean)
}

private fun createHaveRead(bean: AlbumBean): HaveReadBean {
    return HaveReadBean(1, bean.id, 2)
}
