/*
 * Base for query objects: build hands the subclass's getQueryParams map to UrlBuilder.appendParams
 * to extend the given base URL.
 */
package net.lantetix.phone.mvp.data.queryvo;

import java.util.HashMap;

import net.lantetix.phone.util.UrlBuilder;

public abstract class BaseQueryVo {

    public String build(String baseUrl) {
        return UrlBuilder.appendParams(baseUrl, getQueryParams());
    }

    protected abstract HashMap<String, String> getQueryParams();

}
