/*
 * An RxJava mapping function that converts a list of ChannelBean into VideoChannelCategoryBean
 * items by delegating to ChannelBeanMapper.toCategoryList.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.ChannelBean
import net.lantetix.phone.mvp.data.bean.ChannelBeanMapper
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean

internal object ChannelCategoryMapper : Function<List<ChannelBean>, List<VideoChannelCategoryBean>> {
    override fun apply(it: List<ChannelBean>): List<VideoChannelCategoryBean> {

       return ChannelBeanMapper.toCategoryList(it)
    }
}
