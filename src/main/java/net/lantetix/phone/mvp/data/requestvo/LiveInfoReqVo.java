/*
 * Request on BaseRequestVo whose only addition, id, is fixed in the constructor.
 */
package net.lantetix.phone.mvp.data.requestvo;

/**
 * Request VO for LiveInfo
 */
public class LiveInfoReqVo extends BaseRequestVo {
    private long id;

    public LiveInfoReqVo(long _id) {
        super();
        this.id = _id;
    }
}
