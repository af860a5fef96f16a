/*
 * Request on MemberReqVo that adds nothing; the constructor only calls super.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember002ReqVo extends MemberReqVo {

    public FrMember002ReqVo() {
        super();
    }
}
