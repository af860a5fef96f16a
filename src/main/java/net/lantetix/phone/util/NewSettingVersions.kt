/*
 * Groups three integers, featureTutorials, fontSize and newsLayout, compared by value.
 */
package net.lantetix.phone.util

data class NewSettingVersions(val featureTutorials: Int, val fontSize: Int, val newsLayout: Int)
