package net.lantetix.phone.mvp.data.requestvo;

/**
 * Base of the member request VOs (FrMember0xx, FrChat002); sits beside BaseRequestVo and carries
 * its os, ver and dev fields.
 */
public class MemberReqVo extends BaseRequestVo {

    public MemberReqVo() {
        super();
    }
}
