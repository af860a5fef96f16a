/*
 * Request built on BaseRequestVo rather than MemberReqVo, carrying appId, fbId and fbToken; each
 * stays null until its setter is called.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember005ReqVo extends BaseRequestVo {
    private String appId;
    private String fbId;
    private String fbToken;

    public FrMember005ReqVo() {
        super();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }
}
