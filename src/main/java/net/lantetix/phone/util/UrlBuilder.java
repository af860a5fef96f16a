/*
 * Composes request and page URLs from ApiConfigProvider endpoints and query value objects. It also
 * tests URLs against a blocked prefix and hosts, adds query parameters without overriding existing
 * ones, and builds a Graph API URL for an account. All methods are static, and any endpoint
 * configuration comes from the provider passed in.
 */
package net.lantetix.phone.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

import net.lantetix.phone.config.AccountUtils;
import net.lantetix.phone.mvp.data.queryvo.FBCommentQueryVo;
import net.lantetix.phone.mvp.data.queryvo.NewsQueryVo;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;

public class UrlBuilder {
    private UrlBuilder() {}
    private static final String TAG = "h";

    public static String buildNewsUrl(
            final ApiConfigProvider apiConfigProvider,
            final int kind,
            final long id,
            final int fontSize,
            final String type,
            final Long submenuId,
            final String countryCode
        ) {

        NewsQueryVo newsQueryVo = new NewsQueryVo();
        newsQueryVo.setKind(kind);
        newsQueryVo.setNewsId(id);
        newsQueryVo.setFontSize(fontSize);
        newsQueryVo.setType(type);
        newsQueryVo.setSubmenuId(submenuId);
        newsQueryVo.setCountryCode(countryCode);
        // NewsQueryVo.build receives the base URL configured for the final-data endpoint.
        return newsQueryVo.build(apiConfigProvider.getApiUrl(AccountUtils.ApiEndpoint.WEB_GET_APP_FINALDATA));
    }

    public static String buildFbCommentUrl(
            final ApiConfigProvider apiConfigProvider,
            final String newsUrl
            ) {

        final FBCommentQueryVo fbCommentQueryVo = new FBCommentQueryVo();
        fbCommentQueryVo.setNewsUrl(newsUrl);
        return fbCommentQueryVo.build(apiConfigProvider.getApiUrl(AccountUtils.ApiEndpoint.WEB_FB_COMMENT));
    }

    public static String toJson(Object obj) {
        return JsonUtils.INSTANCE.toJsonSerializeNulls(obj);
    }

    public static boolean isBlockedUrl(ApiConfigProvider apiConfigProvider, String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String blockUrl = apiConfigProvider.getApiUrl(AccountUtils.ApiEndpoint.WEB_NEWS_APP_BLOCK);

        // The configured block prefix is checked before the scheme, so it matches non-http URLs as
        // well; an empty prefix is ignored.
        if (!TextUtils.isEmpty(blockUrl) && url.startsWith(blockUrl)) {
            return true;
        }

        Uri uri = Uri.parse(url);
        // getAuthority includes any port, so "api.lantetix.net:443" does not equal the host
        // strings below.
        String host = uri.getAuthority();

        if (!isHttpUrl(url)) {
            return false;
        }

        if ("api.lantetix.net".equals(host)) {
            return true;
        }

        if ("hapi.lantetix.net".equals(host)) {
            return true;
        }

        return false;
    }

    public static boolean isHttpUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    public static String appendParams(String baseUrl, HashMap<String, String> params) {

        if (baseUrl == null) {
            return baseUrl;
        }

        if (params == null || params.size() == 0) {
            return baseUrl;
        }

        Uri baseUri = Uri.parse(baseUrl);
        Uri.Builder builder = baseUri.buildUpon();
        Set<String> paramKeys = params.keySet();
        Set<String> currentParams = baseUri.getQueryParameterNames();
        for (String key : paramKeys) {
            // Keys already in the query keep their existing value, and empty values are skipped.
            // Example: "/n?id=1" with {id: 2, lang: en, x: ""} gives "/n?id=1&lang=en". A null
            // base or an empty map returns the base unchanged.
            if (currentParams.contains(key)) {
                // keep encoded parameter
                continue;
            }
            String value = params.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            builder.appendQueryParameter(key, value);
        }

        return builder.toString();
    }

    public static String buildFbGraphUrl(String fbAccount) {
        if (TextUtils.isEmpty(fbAccount)) {
            return null;
        }
        // Uri.encode percent-encodes the account, so "a b" becomes "a%20b"; an empty account
        // yields null.
        return "https://graph.facebook.com/" + Uri.encode(fbAccount);
    }
}
