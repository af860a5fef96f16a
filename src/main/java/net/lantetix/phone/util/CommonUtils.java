/*
 * Static helpers for the UI and URL layers: rewriting a URI query so one key holds a single new
 * value, capping badge counts for display, reading the theme's action bar height in pixels, and an
 * emptiness check on strings.
 */
package net.lantetix.phone.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.Set;

import net.lantetix.phone.helper.InputValidator;

public class CommonUtils {
    private CommonUtils(){}

    private static String versionParam = "AppVersion";

    /**
     * Rebuilds the query from scratch, so any existing occurrence of key is dropped and the new
     * pair lands last. Empty names are skipped, and a repeated name keeps only its first value.
     * Example: "/p?x=1&from=web" with from=app gives "/p?x=1&from=app".
     */
    public static String appendQueryParam(Uri uri, String key, String value) {

        Set<String> queryParameterNames = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();

        if (queryParameterNames.size() == 0) {

            // append key and value to 'empty' query parameter:
            builder.appendQueryParameter(key, value);
        }
        else {

            // append other parameter:
            for (String s : queryParameterNames) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (s.equals(key)) {
                    continue;
                }
                builder.appendQueryParameter(s, uri.getQueryParameter(s));
            }
            // append key and value:
            builder.appendQueryParameter(key, value);
        }
        Uri newUri = builder.build();
        return newUri.toString();
    }

    public static String formatBadge(int badge) {
        // Zero and negatives show "0", 1 to 99 show as is, and anything above shows "99+". For
        // example, 150 gives "99+" and formatBadgeParens(150) gives "(99+)".
        if (badge <= 0) {
            return "0";
        }
        else if (badge > 99) {
            return "99+";
        }
        else {
            return Integer.toString(badge);
        }
    }

    public static String formatBadgeParens(int badge) {
        return String.format("(%s)", formatBadge(badge));
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute with references followed, then converts the dimension to
        // pixels using the display metrics. A theme without the attribute yields 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static boolean isEmptyOrInvalid(String value) {
        // True for null or empty text, or when InputValidator.isDollarCode accepts the value.
        return TextUtils.isEmpty(value) || InputValidator.isDollarCode(value);
    }
}
