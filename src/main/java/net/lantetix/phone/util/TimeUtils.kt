/*
 * Converts seconds to milliseconds and back. Null gives 0, and division truncates.
 */
package net.lantetix.phone.util

class TimeUtils {

    companion object converter {

        fun toMillis(l: Long?): Long {
            return l?.times(1000) ?: 0
        }

        fun toSeconds(l: Long?): Long {
            return l?.div(1000) ?: 0
        }
    }


}
