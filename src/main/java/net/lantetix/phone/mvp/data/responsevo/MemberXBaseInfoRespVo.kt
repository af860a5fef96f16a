/*
 * Adds a typed info payload to the base member fields; info can be null.
 */
package net.lantetix.phone.mvp.data.responsevo

class MemberXBaseInfoRespVo<INFO> : MemberXBaseRespVo() {

    var info: INFO? = null
}
