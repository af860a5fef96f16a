/*
 * Pairs a default string with a dalemon string, compared by value.
 */
package net.lantetix.phone.util

data class DmpProperty(val default: String, val dalemon: String)
