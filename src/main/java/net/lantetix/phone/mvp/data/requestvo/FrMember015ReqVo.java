/*
 * Request on MemberReqVo that only calls super and adds nothing.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember015ReqVo extends MemberReqVo {

    public FrMember015ReqVo() {
        super();
    }
}
