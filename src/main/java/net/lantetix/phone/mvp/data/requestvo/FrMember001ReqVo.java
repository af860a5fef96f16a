package net.lantetix.phone.mvp.data.requestvo;

/**
 * The legacy e-mail member request fr_member_001 (login), posted to the member API.
 */
public class FrMember001ReqVo extends MemberReqVo {
    public String method = "fr_member_001";
    public String email;
    public String pwd;

}
