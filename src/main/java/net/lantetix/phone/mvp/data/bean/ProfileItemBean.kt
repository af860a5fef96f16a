/*
 * Holds one editable profile row: its text and numeric values, an optional address, input rules
 * and an edit mode, with its id exposed as the identifier used for list diffing. equals and
 * hashCode compare the eleven constructor fields but not editMode, so two rows that differ only in
 * edit mode count as equal.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.model.ListDiffModel.Identifiable

class ProfileItemBean(
    var id: Long,
    var itemType: Int,
    var title: String,
    var buttonText: String,
    var strValue: String,
    var intValue: Int,
    var addressBean: MemberXAddressBean?,
    var inputType: Int,
    var isRequired:Boolean,
    var inputValidType:Int,
    var hintValue:String
) : Identifiable {

    /**
     * Copies id once at construction, so later assignments to id leave the identifier unchanged.
     */
    override val identifier: Long= id
    /**
     * Defaults to EDIT_TEXT, so every new row counts as editable until editMode is set to NONE.
     */
    var editMode =EditMode.EDIT_TEXT

    val isEditable
        get() = editMode != EditMode.NONE

    enum class EditMode {
        NONE,
        EDIT_TEXT,
        EDIT_TEXT_DIALOG,
        DATE,
        SEX,
        ADDRESS_COUNTRY,
        ADDRESS_CITY
    }

    override fun equals(other: Any?): Boolean {
        return (this === other) || ((other is ProfileItemBean)
                && (id == other.id)
                && (itemType == other.itemType)
                && (title == other.title)
                && (buttonText == other.buttonText)
                && (strValue == other.strValue)
                && (intValue == other.intValue)
                && (addressBean == other.addressBean)
                && (inputType == other.inputType)
                && (isRequired==other.isRequired)
                && (inputValidType==other.inputValidType)
                && (hintValue==other.hintValue))
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + itemType
        result = 31 * result + title.hashCode()
        result = 31 * result + buttonText.hashCode()
        result = 31 * result + strValue.hashCode()
        result = 31 * result + intValue
        // A null address adds 0, which matches the null-safe comparison in equals.
        result = 31 * result + (addressBean?.hashCode() ?: 0)
        result = 31 * result + inputType
        // Counts true as 1 and false as 0. Two more steps follow, so two rows that differ only
        // here end up with hashes 961 apart, modulo Int overflow.
        result = 31 * result + (if (isRequired) 1 else 0)
        result = 31 * result + inputValidType
        result = 31 * result + hintValue.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProfileItemBean(id=$id, itemType=$itemType, title=$title, buttonText=$buttonText, strValue=$strValue, intValue=$intValue, addressBean=$addressBean, inputType=$inputType, isRequired=$isRequired, inputValidType=$inputValidType, hintValue=$hintValue)"
    }


}
