/*
 * Forgot-password request by phone: it adds only the phone number and forwards the region, aid,
 * device id and push token to MemberXPostRegisterBaseReqVo.
 */
package net.lantetix.phone.mvp.data.requestvo

class MemberXPostForgetPasswordReqVo(method: String, countryCallingCode: String, countryCode: String, val phone: String, aid: String,
                                      deviceId: String, pushToken: String) :
        MemberXPostRegisterBaseReqVo(method, countryCallingCode, countryCode, aid, deviceId, pushToken)
