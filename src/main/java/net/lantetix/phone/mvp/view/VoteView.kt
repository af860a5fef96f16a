/*
 * Declares the calls a vote screen receives: vote info, participants, result, ranking or an error
 * code. Four of the five also take the selected value and vote info, and both may be null.
 */
package net.lantetix.phone.mvp.view

import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean

/**
 * View interface for an interactive view display.
 *
 */
interface VoteView {

	fun showVoteInfo(selected: Int?, info: NEInfoBean.NEVoteInfoBean?)
	fun showParticipants(participants: List<NEParticipantBean>, selected: Int?, info: NEInfoBean.NEVoteInfoBean?)
	fun showVoteResult(result: Int?, selected: Int?, info: NEInfoBean.NEVoteInfoBean?)
	fun showVoteError(errorCode: Int)

	fun showVoteRanking(participants: List<NEParticipantBean>, selected: Int?, info: NEInfoBean.NEVoteInfoBean?)
}
