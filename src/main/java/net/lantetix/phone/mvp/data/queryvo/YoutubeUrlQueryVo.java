/*
 * Builds a video-lookup URL by appending video_id to a base URL and exposes the same value as a
 * parameter map.
 */
package net.lantetix.phone.mvp.data.queryvo;

import java.util.HashMap;
import java.util.Locale;

public class YoutubeUrlQueryVo extends BaseQueryVo {

    private String mRaw;

    public void setRaw(String raw)
    {
        mRaw = raw;
    }

    @Override
    public String build(String baseUrl) {
        // mRaw is inserted unencoded. If setRaw was never called, the URL ends with
        // "video_id=null".
        return String.format(Locale.ENGLISH, "%s?video_id=%s", baseUrl, mRaw);
    }

    @Override
    protected HashMap<String, String> getQueryParams() {
        HashMap<String, String> queryParams = new HashMap<>();

        queryParams.put("video_id", mRaw);

        return queryParams;
    }
}
