/*
 * Parses a decimal string into a Long, returning the given default for null or any text parseLong
 * rejects, such as "12a" or overflow.
 */
package net.lantetix.phone.util

object NumberParser {

    @JvmStatic
    fun parseLongOrDefault(str: String?, defaultId: Long): Long {
        if (str == null) {
            return defaultId
        }

        var eventId = defaultId
        try {
            eventId = java.lang.Long.parseLong(str)

        } catch (ignore: NumberFormatException) {
            // do nothing
        }

        return eventId
    } // EOF parseLongOrDefault

}// EOF NumberParser
