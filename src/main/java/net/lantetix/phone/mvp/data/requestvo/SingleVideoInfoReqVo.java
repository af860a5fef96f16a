package net.lantetix.phone.mvp.data.requestvo;

/**
 * Request VO for single video info
 *
 */
public class SingleVideoInfoReqVo extends BaseRequestVo {
    /** video ID */
    private int v_id;

    /**
     * v_id stays 0 until setVId is called.
     */
    public SingleVideoInfoReqVo() {
        super();
    }

    public int getVId() {
        return v_id;
    }

    public void setVId(int v_id) {
        this.v_id = v_id;
    }
}
