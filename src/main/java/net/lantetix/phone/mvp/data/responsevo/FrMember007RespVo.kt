/*
 * Adds one flag, isAlreadyExist, which stays false unless something sets it.
 */
package net.lantetix.phone.mvp.data.responsevo

class FrMember007RespVo : BaseRespVo() {
    var isAlreadyExist = false
}
