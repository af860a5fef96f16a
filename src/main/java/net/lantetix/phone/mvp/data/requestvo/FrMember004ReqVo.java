/*
 * Request on MemberReqVo with no fields of its own.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember004ReqVo extends MemberReqVo {

    public FrMember004ReqVo() {
        super();
    }
}
