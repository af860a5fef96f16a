/*
 * Declares an empty singleton object that has no members or behavior.
 */
package net.lantetix.phone.config

object Marker
