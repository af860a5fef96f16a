/*
 * Builds one fixed SDK user agent string at class load from the OS release, API level and device
 * model.
 */
package io.privobex.android.sdk.base.internal;

import android.os.Build;

import java.util.Locale;

public class UserAgent {

    public static final String userAgent = String.format(Locale.ENGLISH,
            "Vidcast Android SDK(v%s) in Android %s API %d, %s",
            "0.10.9", Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.MODEL);

}
