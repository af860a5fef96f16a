/*
 * Describes one profile form row: a title, hint, input and validation types, a row type, a
 * required flag, a current string or int value, an optional address and button text. No field
 * carries a SerializedName, so any JSON keys must equal the property names.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.MemberXAddressBean
import net.lantetix.phone.widget.divider.DataAdapter

class ProfileItemRespVo {

    var id: Long? = null
    set(value) {
        field = value
    }
    get() = field ?: 0

    var title: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    var hintValue: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    /**
     * Defaults to 1 rather than 0 when unset.
     */
    var inputType: Int? = null
    set(value) {
        field = value
    }
    get() = field ?: 1

    var inputValidType: Int? = null
    set(value) {
        field = value
    }
    get() = field ?: 0

    /**
     * The default depends on where ITEM_TYPE_INPUT sits in DataAdapter.ItemType, so reordering
     * that enum changes the row type of items that leave this unset.
     */
    var itemType: Int? = null
    set(value) {
        field = value
    }
    get() = field ?: DataAdapter.ItemType.ITEM_TYPE_INPUT.ordinal

    var isRequired: Boolean? = null
    set(value) {
        field = value
    }
    get() = field ?: false

    var strValue: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    var intValue: Int? = null
    set(value) {
        field = value
    }
    get() = field ?: 0

    /**
     * This is the only field without a default getter, so it can read as null.
     */
    var addressBean: MemberXAddressBean? = null

    var buttonText: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""
}
