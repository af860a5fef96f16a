package net.lantetix.phone.mvp.data.requestvo;

/**
 * The legacy e-mail member request fr_member_007 (register), posted to the member API.
 */
public class FrMember007ReqVo extends MemberReqVo {
    public String method = "fr_member_007";
    public String email;
    public String pwd;
    public String nickname;
}
