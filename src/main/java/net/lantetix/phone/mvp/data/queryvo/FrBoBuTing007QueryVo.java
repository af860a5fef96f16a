/*
 * Returns null as its parameter map, which build passes as is to UrlBuilder.appendParams.
 */
package net.lantetix.phone.mvp.data.queryvo;

import java.util.HashMap;

public class FrBoBuTing007QueryVo extends BaseQueryVo {

    @Override
    protected HashMap<String, String> getQueryParams() {
        return null;
    }
}
