/*
 * Supplies fixed query parameters for the API list request: os, dev, and ver taken from
 * AppConstants.requestCode, which build appends to a base URL.
 */
package net.lantetix.phone.mvp.data.queryvo;

import java.util.HashMap;

import net.lantetix.phone.AppConstants;

/**
 * API 清單<br>
 */
public class ApiListQueryVo extends BaseQueryVo {

    @Override
    public HashMap<String, String> getQueryParams() {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("os", "android");
        params.put("ver", String.valueOf(AppConstants.requestCode));
        params.put("dev", "online");
        return params;
    }
}
