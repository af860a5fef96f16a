/*
 * Base for request bodies: each instance starts with os "android", ver from
 * AppConstants.requestCode and dev "online", and toJsonString passes the whole object to
 * JsonUtils.
 */
package net.lantetix.phone.mvp.data.requestvo;

import net.lantetix.phone.AppConstants;
import net.lantetix.phone.util.JsonUtils;

/**
 * RequestVo Base
 *
 */
public class BaseRequestVo {
    /** OS type */
    private String os = "android";
    /** Version */
    private int ver = AppConstants.requestCode;
    private String dev = "online";

    public String getOS() {
        return os;
    }

    public int getVer() {
        return ver;
    }

    public String getDev() {
        return dev;
    }

    public final String toJsonString() {
        return JsonUtils.INSTANCE.toJson(this);
    }
}
