/*
 * Describes an optional labelled integer setting, with its context-read value, default and
 * minimum.
 */
package net.lantetix.phone.mvp.model

import android.content.Context

interface ConfigSource {
    val label: String?
    fun getValue(context: Context): Int?
    val defaultValue: Int?
    val minValue: Int?
}
