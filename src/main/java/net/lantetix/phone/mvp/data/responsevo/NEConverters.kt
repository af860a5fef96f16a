/*
 * Converts the participant, video, live, channel, info and vote responses into beans by copying
 * fields through `!!` and turning second-based times into milliseconds with TimeUtils.toMillis.
 * NEChannelMapper reuses NEVideoListConverter.convertVideo for each channel's videos. Both video
 * converters build the NEParticipantBean inline from the nested participant. Nested parts that are
 * absent (votes, participant, vote info) stay null in the bean. The two vote colors go through a
 * private parser that falls back to black.
 */
package net.lantetix.phone.mvp.data.responsevo

import android.graphics.Color
import net.lantetix.phone.mvp.data.bean.ChannelBean
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.NETabBean
import net.lantetix.phone.mvp.data.bean.NEVideoListBean
import net.lantetix.phone.mvp.data.bean.NEVotesBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.VoteRecordBean
import net.lantetix.phone.mvp.data.bean.VoteResultBean
import net.lantetix.phone.util.TimeUtils

/**
 * The description here comes from the response, unlike the participant built inside
 * NEVideoListConverter.
 */
object NEParticipantConverter {
    /**
     * Missing votes stay null.
     */
    @JvmStatic
    fun convertParticipant(vo: NEParticipantRespVo): NEParticipantBean = NEParticipantBean(
        vo.id!!, vo.title!!, vo.subtitle!!, vo.description!!, vo.displayNo!!, vo.isAdvance!!, vo.icon!!, vo.sort!!,
        vo.shareLink!!, vo.votes?.let { NEVotesBean(it.votes!!, it.etVotes!!, it.mentorVotes!!) }
    )
}

object NEVideoListConverter {
    /**
     * Times arrive in seconds and are kept in milliseconds.
     */
    @JvmStatic
    fun convertVideo(vo: NEVideosRespVo.NEVideo): VideoBean = VideoBean(
        vo.id!!, vo.title!!, vo.type!!, vo.img!!, vo.url!!, vo.playUrl!!, vo.raw!!, vo.isAdult!!,
        TimeUtils.toMillis(vo.publishTime), vo.shareLink!!, vo.videoType!!, TimeUtils.toMillis(vo.playTime), "",
        0L, 0L, "", "", true, "", vo.imgDynamic!!,
        vo.participant?.let {
            // The participant is built inline with an empty description; its votes stay null when
            // absent.
            NEParticipantBean(
                it.id!!, it.title!!, it.subtitle!!, "", it.displayNo!!, it.isAdvance!!, it.icon!!, it.sort!!,
                it.shareLink!!, it.votes?.let { v -> NEVotesBean(v.votes!!, v.etVotes!!, v.mentorVotes!!) }
            )
        }
    ).apply { tags = vo.tags!! }

    @JvmStatic
    fun convertVideoList(vo: NEVideosRespVo): NEVideoListBean =
        NEVideoListBean(vo.videos!!.map { convertVideo(it) }, vo.page!!, vo.total!!)
}

object VideoConverter {
    /**
     * Times arrive in seconds and are kept in milliseconds.
     */
    @JvmStatic
    fun convertVideo(vo: NEVideoInfoRespVo): VideoBean = VideoBean(
        vo.id!!, vo.title!!, vo.type!!, vo.img!!, vo.url!!, vo.playUrl!!, vo.raw!!, vo.isAdult!!,
        TimeUtils.toMillis(vo.publishTime), vo.shareLink!!, vo.videoType!!, TimeUtils.toMillis(vo.playTime),
        vo.description!!, TimeUtils.toMillis(vo.startTime), TimeUtils.toMillis(vo.endTime), vo.roomId!!,
        vo.roomType!!, vo.hasCopyright!!, vo.copyrightMessage!!, vo.imgDynamic!!,
        vo.participant?.let {
            // Uses the same participant construction as NEVideoListConverter, but takes the
            // description from the response.
            NEParticipantBean(
                it.id!!, it.title!!, it.subtitle!!, it.description!!, it.displayNo!!, it.isAdvance!!, it.icon!!,
                it.sort!!, it.shareLink!!, it.votes?.let { v -> NEVotesBean(v.votes!!, v.etVotes!!, v.mentorVotes!!) }
            )
        }
    ).apply { tags = vo.tags!! }
}

/**
 * Maps live info items, turning the start and end times into milliseconds; for example, 1,500
 * seconds becomes 1,500,000.
 */
object NELiveInfoConverter {
    @JvmStatic
    fun convertLiveInfo(vo: NELiveInfoRespVo): NELiveInfoBean = NELiveInfoBean(
        vo.eventId!!, vo.liveId!!, vo.title!!, TimeUtils.toMillis(vo.startTimeSec), TimeUtils.toMillis(vo.endTimeSec)
    )

    @JvmStatic
    fun convertLiveInfoList(list: List<NELiveInfoRespVo>): List<NELiveInfoBean> = list.map { convertLiveInfo(it) }
}

/**
 * Builds one ChannelBean per channel, and each channel's videos go through
 * NEVideoListConverter.convertVideo. Because the channels getter returns an empty list for missing
 * data, a response without channels gives an empty list.
 */
object NEChannelMapper {
    @JvmStatic
    fun toChannelList(vo: NEChannelRespVo): List<ChannelBean> = vo.channels!!.map {
        ChannelBean(it.id!!, it.title!!, it.subtitle!!, it.icon!!, it.url!!, it.videos!!.map { v -> NEVideoListConverter.convertVideo(v) })
    }
}

/**
 * The vote info bean exists only when the response has vote_info. Its times become milliseconds,
 * while ad2TimeSec stays in seconds.
 */
object NEInfoConverter {
    @JvmStatic
    fun convertInfo(vo: NEInfoRespVo): NEInfoBean = NEInfoBean(
        vo.id!!, vo.title!!, vo.img!!, vo.linkUrl!!, vo.video!!, vo.ad2Code!!, vo.ad2TimeSec!!,
        vo.tabs!!.map { NETabBean(it.id!!, it.title!!, it.type!!, it.url!!, it.icon!!, it.iconPressed!!, it.isFocus!!) },
        vo.voteInfo?.let {
            // A blank advance image becomes null, and the two colors go through parseColor.
            NEInfoBean.NEVoteInfoBean(
                it.id!!, it.max!!, TimeUtils.toMillis(it.startTimeSec), TimeUtils.toMillis(it.endTimeSec), it.isRepeat!!,
                it.referText!!, it.referUrl!!, it.referStore!!, it.imgAdvanceUrl!!.ifBlank { null }, it.imgShareUrl!!,
                it.imgBtnUrl!!, it.imgLiveUrl!!, parseColor(it.textColor!!), parseColor(it.voteColor!!)
            )
        }
    )

    /**
     * A missing or malformed color reads as black.
     */
    private fun parseColor(text: String): Int = if (text.isEmpty()) Color.BLACK else try {
        // Text such as "#FF0000" parses. Anything Color.parseColor rejects, like "red1", throws
        // IllegalArgumentException and falls to black below.
        Color.parseColor(text)
    } catch (e: IllegalArgumentException) {
        Color.BLACK
    }
}

object NEVoteRecordConverter {
    @JvmStatic
    fun convertVoteRecord(vo: NEVoteRecordRespVo): VoteRecordBean =
        VoteRecordBean(vo.eId!!, vo.voteId!!, vo.memberId!!, vo.votes!!, vo.max!!)
}

object NEVoteResultConverter {
    @JvmStatic
    fun convertVoteResult(vo: NEVoteResultRespVo): VoteResultBean =
        VoteResultBean(vo.eId!!, vo.voteId!!, vo.partId!!, vo.memberId!!)
}
