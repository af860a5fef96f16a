package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import net.lantetix.phone.mvp.contract.WeatherSource
import net.lantetix.phone.mvp.data.bean.SingleChannelBean

/**
 * 影音新聞 ViewModel. Holds the channel and the pager position it was created for; weather is
 * given only for a focus tab of the current user.
 */
class VideoNewsViewModel(
    application: Application,
    val channel: SingleChannelBean,
    val position: Int,
    val rootId: Int,
    val viewPagerId: Int,
    val weather: WeatherSource?
) : AndroidViewModel(application)
