/*
 * Describes a span with start and end values and a membership test for a time.
 */
package net.lantetix.phone.mvp.model

interface TimeRange {

    fun isWithin(time: Long): Boolean

    val start: Long

    val end: Long

}
