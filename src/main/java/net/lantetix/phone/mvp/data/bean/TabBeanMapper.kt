/*
 * Turns a tab into a SingleChannelBean by copying its id, its title as name and its url as alias
 * into a ChannelRecord, then converting that record.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.data.record.ChannelRecord
import net.lantetix.phone.mvp.data.record.toSingleChannelBean

object TabBeanMapper {
  @JvmStatic
  fun toSingleChannelBean(tab: NETabBean): SingleChannelBean =
      ChannelRecord()
          .also {
            it.id = tab.id
            it.name = tab.title
            it.alias = tab.url
          }
          .toSingleChannelBean()
}
