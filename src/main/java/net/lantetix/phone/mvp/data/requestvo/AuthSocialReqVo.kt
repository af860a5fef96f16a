/*
 * Plain mutable holder for id, token and type, with no null handling.
 */
package net.lantetix.phone.mvp.data.requestvo

class AuthSocialReqVo(var id: String, var token: String, var type: String) {
}
