/*
 * Carries one album id, which defaults to 0 and is read and set through getAlbumId and setAlbumId.
 */
package net.lantetix.phone.mvp.data.requestvo;

/**
 * 圖庫<br>
 */

public class PhotoReqVo extends BaseReqVo {

    /**
     * 圖庫ID
     */
    private long album_id;

    public long getAlbumId() {
        return album_id;
    }

    public void setAlbumId(long album_id) {
        this.album_id = album_id;
    }
}
