package net.lantetix.phone.mvp.model;

/**
 * getPrerollUrl only returns a URL while the counter advanced by consumeCount is back at zero.
 */
public interface PrerollController {
    /**
     * 根據類型回傳對應廣告 URL
     *
     * @param videoId id for video(clip) or channel
     * @param videoSource source type whether video or live
     * @param videoType video stream type
     * @return 廣告網址, 若廣告次數未到、與上次為同一影片或類型不符, 廣告網址會等於 null
     */
    String getPrerollUrl(long videoId, short videoSource, int videoType);

    /**
     * 增加廣告計數器, 用來判斷目前廣告次數是否到門檻
     * @param videoId id for video(clip) or channel
     * @param videoSource source type whether video or live
     * @param videoType video stream type
     */
    void consumeCount(long videoId, short videoSource, int videoType);
}
