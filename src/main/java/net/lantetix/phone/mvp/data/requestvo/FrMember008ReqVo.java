/*
 * Request on MemberReqVo that adds no fields; only super is called.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember008ReqVo extends MemberReqVo {

    public FrMember008ReqVo() {
        super();
    }
}
