package net.lantetix.phone.mvp.data.requestvo;

/**
 * FrChat002 Request VO
 */
public class FrChat002ReqVo extends MemberReqVo {

}
