/*
 * Empty subclass of SocialRespVo, inheriting its binded flag unchanged.
 */
package net.lantetix.phone.mvp.data.responsevo

@Suppress("EmptyClassBlock")
class FrMember005RespVo : SocialRespVo()
