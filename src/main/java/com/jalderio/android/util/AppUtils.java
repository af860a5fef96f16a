package com.jalderio.android.util;

import java.nio.charset.Charset;

public class AppUtils {
    private static final String CLASS_PATH = "com.jalderio.android.d.c";

    public static final String APP_LABEL = "Streamhub" + " " + "inApp";

    // platform default charset name
    public static final String DEFAULT_CHARSET = Charset.defaultCharset().name();

    // prefixes a log tag with the app name
    public static String formatTag(String tag) {
        // E.g. formatTag("JsonUtils") gives "Streamhub:JsonUtils".
        return String.format("%s:%s", "Streamhub", tag);
    }

    public static boolean isEmpty(CharSequence s) {
        return (s == null || s.length() == 0);
    }
}
