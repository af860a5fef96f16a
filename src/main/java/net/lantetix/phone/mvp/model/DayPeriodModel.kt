/*
 * Decides day or night from the current hour and builds a key from today's day index plus that
 * flag. All values are recomputed on every read.
 */
package net.lantetix.phone.mvp.model

import android.text.format.DateUtils
import net.lantetix.phone.modules.DateTimeHelper
import java.util.Calendar

class DayPeriodModel(logTag: String) : BaseModel(logTag), TimeRange {

    // Day index followed by one digit: 0 for daytime, 1 for night.
    override val start: Long
        get() = this.dayIndex * 10L + this.end

    private val dayIndex: Long
        get() = DateTimeHelper.todayMillis() / DateUtils.DAY_IN_MILLIS

    override val end: Long
        get() = if (this.isDaytimeHour) 0L else 1L

    /**
     * True for keys whose last digit is 0, i.e. daytime keys built by start.
     */
    override fun isWithin(value: Long): Boolean {
        return value % 10L == 0L
    }

    private val isDaytimeHour: Boolean
        get() {
            val hour = DateTimeHelper.currentCalendar().get(Calendar.HOUR_OF_DAY)
            // Inclusive, so 05:00 to 17:59 counts as daytime.
            return hour in 5..17
        }

    companion object

}
