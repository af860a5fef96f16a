/*
 * Query object that supplies no query parameters and returns null for the map.
 */
package net.lantetix.phone.mvp.data.queryvo;

import java.util.HashMap;

public class FrBoBuTing004QueryVo extends BaseQueryVo {
    @Override
    protected HashMap<String, String> getQueryParams() {
        return null;
    }
}
