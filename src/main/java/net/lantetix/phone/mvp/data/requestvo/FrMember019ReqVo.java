/*
 * Request on MemberReqVo that adds no fields of its own.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember019ReqVo extends MemberReqVo {

    public FrMember019ReqVo() {
        super();
    }
}
