package net.lantetix.phone.mvp.data.bean

/**
 * This object assigns rankings (as strings) to participants based on the number of votes received.
 * The ranking starts at 1 for the highest number of votes, and participants with the same number of votes will have the same ranking.
 * If votes is null or not positive, their ranking will be set to "-".
 */
object ParticipantRanking {

    @JvmStatic
    fun assignRankings(participants: List<NEParticipantBean>) {
        // Null votes sort as 0. The sort is stable, so equal counts keep their input order. The
        // ranks are written onto the participants themselves.
        val sorted = participants.sortedByDescending { it.votes?.votes ?: 0 }
        var lastVotes: Int? = null
        var rank = 1
        sorted.forEachIndexed { index, it ->
            val votes = it.votes?.votes
            if (votes == null || votes <= 0) {
                it.rankingText = "-"
            } else {
                if (votes != lastVotes) {
                    // Ties share a rank and the next distinct count skips ahead. For example,
                    // votes 9, 9, 5 give "1", "1", "3".
                    rank = index + 1
                }
                it.rankingText = "$rank"
            }
            lastVotes = votes
        }
    }
}

/**
 * Sets each participant's rankingText from its votes, in place.
 */
fun List<NEParticipantBean>.assignRankings() = ParticipantRanking.assignRankings(this)

fun List<NEParticipantBean>.initRanking() = ParticipantRanking.assignRankings(this)
