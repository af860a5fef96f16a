/*
 * Holds the settings of a news request and turns them into query parameters. Setters fill the
 * fields, and getQueryParams maps them to fkind, ftips, fontsize, mtype, os, ver and dev, adding
 * submenu_id and country_code only when they are set. os, ver and dev start with defaults, so
 * callers set them only to override.
 */
package net.lantetix.phone.mvp.data.queryvo;

import android.text.TextUtils;

import java.util.HashMap;

import net.lantetix.phone.AppConstants;

public class NewsQueryVo extends BaseQueryVo {

    private int kind;
    private long newsId;
    private int fontSize;
    /**
     * Boxed so that null can mean no submenu, in which case submenu_id is left out.
     */
    private Long submenuId;
    private String type;
    private String os = "android";
    private int ver = AppConstants.requestCode;
    private String dev = "online";
    /**
     * Sent as country_code only when it is neither null nor empty.
     */
    private String countryCode = null;

    @Override
    protected HashMap<String, String> getQueryParams() {
        HashMap<String, String> params = new HashMap<>();
        // Primitive fields never set are sent as "0".
        params.put("fkind", String.valueOf(kind));
        // The news id goes under the key ftips.
        params.put("ftips", String.valueOf(newsId));
        params.put("fontsize", String.valueOf(fontSize));
        if (submenuId != null) {
            params.put("submenu_id", String.valueOf(submenuId));
        }
        // mtype is added even when type was never set, which puts a null value in the map.
        params.put("mtype", type);
        params.put("os", os);
        params.put("ver", String.valueOf(ver));
        params.put("dev", dev);
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("country_code", countryCode);
        }
        return params;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setSubmenuId(Long submenuId) {
        this.submenuId = submenuId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
