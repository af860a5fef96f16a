/*
 * Adds no query parameters: getQueryParams returns null, which build passes as is to
 * UrlBuilder.appendParams.
 */
package net.lantetix.phone.mvp.data.queryvo;

import java.util.HashMap;

/**
 * 取得統編資料API
 */
public class GetInvoiceInfoQueryVo extends BaseQueryVo {

    @Override
    protected HashMap<String, String> getQueryParams() {
        return null;
    }
}
