/*
 * Gives a channel directly when available, or later through an RxJava Single.
 */
package net.lantetix.phone.widget.bar

import net.lantetix.phone.mvp.data.bean.SingleChannelBean

interface SingleChannelSource {
    fun getChannel(): SingleChannelBean?
    fun channelObservable(): io.reactivex.Single<SingleChannelBean>
}
