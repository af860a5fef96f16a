/*
 * Gives every model a logger tagged with the caller's tag plus the concrete subclass name.
 */
package net.lantetix.phone.mvp.model

import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.util.AppUtils

abstract class BaseModel(logTag: String) {

    protected val logger: LogManager.TagLogger = LogManager.createTagLogger(AppUtils.joinTags(logTag, javaClass.simpleName))

}
