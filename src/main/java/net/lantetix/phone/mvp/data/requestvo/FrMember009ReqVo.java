/*
 * Request on MemberReqVo adding appId and a nested AuthSocialReqVo; both have setters only and
 * stay null unless set.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember009ReqVo extends MemberReqVo {
    private String appId;
    private AuthSocialReqVo socialMedia;

    public FrMember009ReqVo() {
        super();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSocialMedia(AuthSocialReqVo socialMedia) {
        this.socialMedia = socialMedia;
    }
}
