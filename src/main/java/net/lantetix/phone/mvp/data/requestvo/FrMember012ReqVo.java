/*
 * Request on MemberReqVo carrying pswd and newPswd as separate strings; there are setters but no
 * getters for either.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember012ReqVo extends MemberReqVo {
    private String pswd;
    private String newPswd;

    public FrMember012ReqVo() {
        super();
    }

    public void setPswd(String pswd) {
        this.pswd = pswd;
    }

    public void setNewPswd(String newPswd) {
        this.newPswd = newPswd;
    }
}
