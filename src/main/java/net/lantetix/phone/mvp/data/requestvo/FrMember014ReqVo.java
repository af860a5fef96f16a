/*
 * Request on MemberReqVo with the same two fields as FrMember009ReqVo, a nested AuthSocialReqVo
 * and appId, each set separately.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember014ReqVo extends MemberReqVo {
    private AuthSocialReqVo socialMedia;
    private String appId;

    public FrMember014ReqVo() {
        super();
    }

    public void setSocialMedia(AuthSocialReqVo socialMedia) {
        this.socialMedia = socialMedia;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
