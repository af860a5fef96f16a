package net.lantetix.phone.mvp.data.requestvo;

/**
 * Request VO for isLive
 */
public class IsLiveReqVo extends BaseRequestVo {

    /**
     * No fields of its own; only the base os, ver and dev.
     */
    public IsLiveReqVo(){
        super();
    }

}
