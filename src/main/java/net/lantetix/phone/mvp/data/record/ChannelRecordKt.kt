/*
 * Copies a channel record into a SingleChannelBean; the record's getters supply defaults, so these
 * !! checks never throw.
 */
package net.lantetix.phone.mvp.data.record

import net.lantetix.phone.mvp.data.bean.SingleChannelBean

fun ChannelRecord.toSingleChannelBean(): SingleChannelBean =
    SingleChannelBean(id!!, name!!, alias!!, url!!, imageUrl!!, modifyDate!!, remark!!)
