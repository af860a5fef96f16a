/*
 * Four module-internal flags, menu, shortcutVisible, push and realtime, compared by value.
 */
package net.lantetix.phone.util

internal data class TypeSupport(val menu: Boolean, val shortcutVisible: Boolean, val push: Boolean, val realtime: Boolean)
