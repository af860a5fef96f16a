/*
 * Holds one Long each for online, beta and uat, visible only inside the module.
 */
package net.lantetix.phone.util

internal data class NewsMenuId(val online: Long, val beta: Long, val uat: Long)
