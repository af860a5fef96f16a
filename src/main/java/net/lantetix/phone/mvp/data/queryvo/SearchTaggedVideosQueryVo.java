/*
 * Sends an optional tag as the only query parameter: a null tag yields an empty map, otherwise its
 * toString value goes under tag.
 */
package net.lantetix.phone.mvp.data.queryvo;

import java.util.HashMap;

/**
 * 搜尋有特定關鍵字的影片<br>
 */

public class SearchTaggedVideosQueryVo extends BaseQueryVo {

    private CharSequence tag;

    public void setTag(CharSequence tag) {
        this.tag = tag;
    }

    @Override
    protected HashMap<String, String> getQueryParams() {
        HashMap<String, String> params = new HashMap<>();
        if (tag != null) {
            params.put("tag", tag.toString());
        }

        return params;
    }
}
