/*
 * Extends the player view contract with two nested callbacks: one hands over news content keyed by
 * a Short id, the other a nullable audio bean, optionally with a player event and playback speed.
 */
package net.lantetix.phone.mvp.view.etview

import net.lantetix.phone.config.PlayerEventCodes.PlayerEvent
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.bean.NewsContentBean
import net.lantetix.phone.mvp.presenter.BasePlayerView

interface AudioNewsView : BasePlayerView {

    interface NewsContentCallback {
        fun onContentChanged(newsId: Short, newsBean: NewsContentBean)
    }

    interface AudioCallback {
        fun onAudioReady(audioBean: AudioBean?)
        fun onAudioReadyWithCallback(audioBean: AudioBean?, playerEvent: PlayerEvent)
        fun onAudioReadyAtSpeed(audioBean: AudioBean?, playerEvent: PlayerEvent, playbackSpeed: Float)
    }
}
