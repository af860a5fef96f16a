package com.jalderio.android.http;

import com.jalderio.android.util.AppUtils;

/**
 * The authorization header an AuthHeaderSetter fills. Only a header with a non-empty value is
 * added to a request.
 */
public class AuthHeader {
    private final String name = "Authorization";
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isValid() {
        return !AppUtils.isEmpty(value);
    }
}
