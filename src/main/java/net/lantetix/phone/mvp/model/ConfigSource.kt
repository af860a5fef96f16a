package net.lantetix.phone.mvp.model

import android.content.Context

interface ConfigSource {
    fun getLabel(): String
    /**
     * Only the current value needs a Context. Any of the three values may be null.
     */
    fun getValue(context: Context): Int?
    fun getDefaultValue(): Int?
    fun getMinValue(): Int?
}
