/*
 * Adds nothing to SocialRespVo and relies entirely on the members it inherits.
 */
package net.lantetix.phone.mvp.data.responsevo

@Suppress("EmptyClassBlock")
class FrMember006RespVo : SocialRespVo()
