/*
 * Collects the id of each HaveReadEntity into an ArrayList, in the input order.
 */
@file:JvmName("HaveReadEntityKt")

package net.lantetix.phone.database.bookmark

import net.lantetix.phone.logging.toArrayList

fun Iterable<HaveReadEntity>.toIdList(): ArrayList<Long> = map { it.id }.toArrayList()!!
