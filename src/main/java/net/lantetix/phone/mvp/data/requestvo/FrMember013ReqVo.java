/*
 * Request on BaseRequestVo, not MemberReqVo, carrying a single email field set by setEmail.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember013ReqVo extends BaseRequestVo {
    private String email;

    public FrMember013ReqVo() {
        super();
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
