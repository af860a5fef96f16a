/*
 * Supplies the badge URL a participant avatar shows, or null.
 */
package net.lantetix.phone.widget

interface BadgeProvider {
    fun getBadgeUrl(): String?
}
