/*
 * Request on MemberReqVo with nothing added; the constructor only calls super.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember020ReqVo extends MemberReqVo {

    public FrMember020ReqVo() {
        super();
    }
}
