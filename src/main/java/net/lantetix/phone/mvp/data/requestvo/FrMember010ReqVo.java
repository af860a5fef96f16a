/*
 * Request on MemberReqVo adding one socialMediaType string, null until setSocialMediaType is
 * called.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember010ReqVo extends MemberReqVo {
    private String socialMediaType;

    public FrMember010ReqVo() {
        super();
    }

    public void setSocialMediaType(String socialMediaType) {
        this.socialMediaType = socialMediaType;
    }
}
