package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.model.BaseModel
import net.lantetix.phone.util.AppUtils

/**
 * API Model 基底類
 */
open class ApiModelBase(logTag: String) : BaseModel(logTag) {

    /**
     * build api tag
     * @param tags 目標 custom tag
     */
    protected fun buildTag(vararg tags: Any?) = AppUtils.joinTags(*tags, hashCode())
}
