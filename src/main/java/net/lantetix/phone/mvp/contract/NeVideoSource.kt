/*
 * Declares a follow state, read synchronously and changed by follow and unfollow, next to Single
 * loaders for videos and a participant.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean

interface NeVideoSource {

    fun isFollowed(): Boolean

    fun follow()

    fun unfollow()

    fun loadVideos(): Single<List<VideoBean>>

    fun loadParticipant(): Single<NEParticipantBean>

}
