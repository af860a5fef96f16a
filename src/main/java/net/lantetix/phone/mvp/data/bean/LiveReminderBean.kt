/*
 * Holds a reminder's id, start time, end time and title, with equals, hashCode and toString over
 * all four fields.
 */
package net.lantetix.phone.mvp.data.bean

class LiveReminderBean(

    val id: Long,

    val startTime: Long,

    val endTime: Long,

    val title: String

) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is LiveReminderBean -> id == other.id &&
                    startTime == other.startTime &&
                    endTime == other.endTime &&
                    title == other.title
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Each Long is folded to 32 bits by xoring its high and low halves before it enters the
        // 31-multiplier chain.
        var result = (id xor id.ushr(32)).toInt()
        result = 31 * result + (startTime xor startTime.ushr(32)).toInt()
        result = 31 * result + (endTime xor endTime.ushr(32)).toInt()
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "LiveReminderBean(id=$id, startTime=$startTime, endTime=$endTime, title=$title)"
    }

}
