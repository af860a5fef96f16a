/*
 * Collects device push-registration values through setters and returns them as the query
 * parameters cid, push, token, ver, channel and mid, adding country_code only when it is
 * non-empty. ver defaults to AppConstants.requestCode as a string and has no setter.
 */
package net.lantetix.phone.mvp.data.queryvo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import net.lantetix.phone.AppConstants;

public class RegPushQueryVo extends BaseQueryVo {
    private String cid;
    private String push;
    /**
     * device token
     */
    private String token;
    /**
     * 版本
     */
    private String ver = String.valueOf(AppConstants.requestCode);
    private String channel;
    private String memberId;

    /**
     * 國家代碼
     */
    @SerializedName("country_code")
    private String countryCode;

    @Override
    protected HashMap<String, String> getQueryParams() {
        // Sized for the seven possible entries.
        HashMap<String, String> query = new HashMap<>(7);
        // Fields that were never set are put as null values.
        query.put("cid", cid);
        query.put("push", push);
        query.put("token", token);
        query.put("ver", ver);
        query.put("channel", channel);
        // The member id goes under the key mid.
        query.put("mid", memberId);
        if (!TextUtils.isEmpty(countryCode)) {
            query.put("country_code", countryCode);
        }

        return query;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }


    public void setPush(String push) {
        this.push = push;
    }


    public void setToken(String token) {
        this.token = token;
    }



    public void setChannel(String channel) {
        this.channel = channel;
    }


    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }


    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

}
