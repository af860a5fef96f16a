package net.lantetix.phone.database.bookmark

import net.lantetix.phone.common.extension.toArrayList

/**
 * Keeps iteration order and duplicates; the !! throws if toArrayList returns null.
 */
fun Iterable<HaveReadEntity>.toIdList(): ArrayList<Long> = map { it.id }.toArrayList()!!
