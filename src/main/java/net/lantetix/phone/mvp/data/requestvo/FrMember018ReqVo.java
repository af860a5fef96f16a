/*
 * Request on MemberReqVo carrying two lists of Long, sort and hidden; the setters store the given
 * list references as they are.
 */
package net.lantetix.phone.mvp.data.requestvo;

import java.util.List;

public class FrMember018ReqVo extends MemberReqVo {
    private List<Long> sort;
    private List<Long> hidden;

    public FrMember018ReqVo() {
        super();
    }

    public void setSort(List<Long> sort) { this.sort = sort; }
    public void setHidden(List<Long> hidden) { this.hidden = hidden; }
}
