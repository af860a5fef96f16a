/*
 * Empty subclass of BaseRespVo that adds no fields of its own.
 */
package net.lantetix.phone.mvp.data.responsevo

@Suppress("EmptyClassBlock")
class FrMember002RespVo : BaseRespVo()
