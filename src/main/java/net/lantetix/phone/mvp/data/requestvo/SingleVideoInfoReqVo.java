package net.lantetix.phone.mvp.data.requestvo;

/**
 * Request VO for single video info
 *
 */
public class SingleVideoInfoReqVo extends BaseRequestVo {
    /** video ID */
    private int v_id;

    /**
     * Nothing here assigns v_id, so getVId returns 0 for such an instance.
     */
    public SingleVideoInfoReqVo() {
        super();
    }

    public int getVId() {
        return v_id;
    }
}
