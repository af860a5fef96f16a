/*
 * Reads a snap helper's snapPosition and turns any negative value into 0, so -1 gives 0.
 */
package net.lantetix.phone.widget

import net.lantetix.phone.widget.divider.PositionSnapHelper

fun PositionSnapHelper.safeSnapPosition(): Int {
    return clampNonNegative(this)
}

private fun clampNonNegative(helper: PositionSnapHelper): Int {
    val position = helper.snapPosition
    return if (position < 0) 0 else position
}
