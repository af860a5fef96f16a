/*
 * Request on MemberReqVo with no fields beyond those inherited.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember017ReqVo extends MemberReqVo {

    public FrMember017ReqVo() {
        super();
    }
}
