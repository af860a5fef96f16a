/*
 * Base for repositories that gives each subclass a tag logger named from the given tag joined with
 * the runtime subclass name.
 */
package net.lantetix.phone.mvp.repository

import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.util.AppUtils

abstract class BaseRepository(logTag: String) {

    protected val logger: LogManager.TagLogger = LogManager.createTagLogger(AppUtils.joinTags(logTag, javaClass.simpleName))

}
