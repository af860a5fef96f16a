/*
 * Puts name=value pairs into the WebView CookieManager, and builds those pairs from app identity,
 * member login state or an expiry attribute. It also reads one cookie back by name and clears the
 * store. Each public entry point fetches the manager through getCookieManager and returns early
 * when that yields null. Below Lollipop, writes are pushed with CookieSyncManager, whose instance
 * getCookieManager creates first; from Lollipop on, CookieManager.flush persists them.
 */
package net.lantetix.phone.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.mvp.data.bean.MemberAuthBean;
import net.lantetix.phone.mvp.data.bean.MemberXFixedKt;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.ProviderRegistry;

/**
 * This class is for setup cookies to WebView.
 */
public class CookieUtils {
    private CookieUtils() {}


    private static final String TAG = "c";

    /**
     * Chooses which entries buildCookieParams puts into the map; the switch there shows how they
     * combine.
     */
    public enum CookieSyncType {
        DEFAULT,
        MEMBER_AUTH,
        ACTIVITY_ID,
    }

    public static void syncCookies(Context context, HashMap<String, String> params) {
        syncCookies(context, ".lantetix.net", params);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void syncCookies(Context context, String url, HashMap<String, String> params) {
        // get instance
        Logger.logDebug(TAG, "[sync] build version: ", Build.VERSION.SDK_INT, ", url: ", url);
        CookieManager cookieManager = getCookieManager(context);
        if (cookieManager == null) {
            Logger.logWarn(TAG, "[sync] no instance");
            return;
        }

        // Both branches accept cookies and write the same entries. They differ only in how changes
        // are persisted: sync() on old releases, flush() on newer ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // explicit accept cookies
            cookieManager.setAcceptCookie(true);
            // show original cookies
            String origCookies = cookieManager.getCookie(url);
            Logger.logDebug(TAG, "[sync] ori cookie: " + origCookies);
            // sync cookies
            setCookies(cookieManager, url, params);
            // getInstance works here only because getCookieManager already called
            // CookieSyncManager.createInstance on this API level.
            CookieSyncManager.getInstance().sync();
        }
        else {
            // explicit accept cookies
            cookieManager.setAcceptCookie(true);
            // show original cookies
            String origCookies = cookieManager.getCookie(url);
            Logger.logDebug(TAG, "[sync] ori cookie: " + origCookies);
            // sync cookies
            setCookies(cookieManager, url, params);
            // flush changes
            cookieManager.flush();
        }

        // show new cookies
        String newCookies = cookieManager.getCookie(url);
        Logger.logDebug(TAG, "[sync] new cookie: " + newCookies);
    }

    /**
     * Each entry becomes one setCookie call with "key=value", and a value may carry attributes.
     * For example, key "act" with an expiresString value writes "act=;expires=<GMT date>;". A null
     * map writes nothing.
     */
    private static void setCookies(CookieManager cookieManager, String url, HashMap<String, String> params) {
        // inject params to cookies
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                cookieManager.setCookie(url, param.getKey() + "=" + param.getValue());
            }
        }
    }

    /**
     * Adds the device identifier as is, the same identifier AES-encrypted and Base64-encoded, and
     * the text "true" under et_member_support.
     */
    private static void putAppParams(Context context, HashMap<String, String> params) {
        // initiate correct app parameters
        String uid = CommonUtils.getDeviceIdentifier(context);
        String euid = CryptoUtils.encode(CryptoUtils.EncodeType.AES_BASE64, uid);
        params.put("_app_uid", uid);
        params.put("_app_e_uid", euid);
        params.put("et_member_support", String.valueOf(true));
    }

    /**
     * When logged in, the member's fixed bean is converted to MemberAuthBean, serialised to JSON
     * and AES+Base64 encoded. When logged out, the entry is still set, to an empty string, so a
     * sync replaces any earlier member cookie of that name.
     */
    @Deprecated
    private static void putMemberParam(HashMap<String, String> params) {
        IEtMemberX memberProvider = ProviderRegistry.INSTANCE.getMemberX();
        if (memberProvider.isLoggedIn()) {
                MemberAuthBean memberAuthBean = MemberXFixedKt.toMemberAuth(memberProvider.getFixedBean());
                String memberAuthJson = JsonUtils.INSTANCE.toJson(memberAuthBean);
                String eMemberAuth = CryptoUtils.encode(CryptoUtils.EncodeType.AES_BASE64, memberAuthJson);
                params.put("event_lantetix_member", eMemberAuth);
        }
        else {
            params.put("event_lantetix_member", "");
        }
    }

    public static HashMap<String, String> buildCookieParams(Context context, CookieSyncType cookieSyncType, String... extraValues) {

        HashMap<String, String> paramsMap = new HashMap<>();
        // MEMBER_AUTH falls through into ACTIVITY_ID, so it yields the member entry plus the
        // optional expiry entry. ACTIVITY_ID alone yields only the expiry entry, and DEFAULT
        // yields only the app entries.
        switch (cookieSyncType) {
            case MEMBER_AUTH:
                putMemberParam(paramsMap);
                // falls through
            case ACTIVITY_ID:
                // Only extraValues[0] is read, as the cookie name; with no extra values, no expiry
                // entry is added.
                if (extraValues.length > 0) {
                    String key = extraValues[0];
                    // 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, one week.
                    long sevenDays = 1000L * 60 * 60 * 24 * 7;
                    paramsMap.put(key, expiresString(sevenDays));
                }
                break;
            default:
                putAppParams(context, paramsMap);
                break;
        }
        return paramsMap;
    }

    /**
     * Returns ";expires=<date>;" for now plus fromNow milliseconds, formatted in GMT. The leading
     * semicolon closes the empty cookie value that setCookies writes before it.
     */
    private static String expiresString(long fromNow) {
        String format = ";%s=%s;";
        String name = "expires";
        Date date = new Date();
        date.setTime(date.getTime() + fromNow);
        return String.format(format, name,  date.toGMTString());
    }

    /**
     * Splits the domain's cookie header on ";" and returns the text after the first "=" of the
     * first entry whose trimmed form starts with name=. For example, "a=1; b=x=y" with name "b"
     * gives "x=y". Returns null for an empty name, a missing manager or no match.
     */
    public static String getCookie(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        CookieManager cookieManager = getCookieManager(context);
        if (cookieManager == null) {
            Logger.logWarn(TAG, "[getCookie] no instance");
            return null;
        }
        String domain = ".lantetix.net";
        String cookies = cookieManager.getCookie(domain);
        if (!TextUtils.isEmpty(cookies)) {
            for (String cookie : cookies.split(";")) {
                try {
                    // cookies after the first one are separated by "; "
                    if (cookie.trim().startsWith(name + "=")) {
                        return cookie.split("=", 2)[1];
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void removeAllCookies(final Context context, final boolean syncData) {

        Logger.logDebug(TAG, "[removeAllCookies]");
        CookieManager cookieManager = getCookieManager(context);
        if (cookieManager == null) {
            Logger.logWarn(TAG, "[removeAllCookies] no instance");
            return;
        }

        // Below Lollipop, removal is synchronous, so the re-sync can follow directly. From
        // Lollipop on, removal is asynchronous, and the re-sync waits for the callback so the
        // freshly written cookies are not cleared along with the old ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
            if (syncData) {
                syncAllData(context);
            }
        } else {

            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    Logger.logDebug(TAG, "[removeAllCookies] receive value: ", value);
                    // A false result is only reported; the re-sync below still runs.
                    if (!value) {
                        Logger.logException(new Exception("[removeAllCookies] receive false"));
                    }
                    if (syncData) {
                        syncAllData(context);
                    }
                }
            });
        }
    }

    /**
     * Rewrites the DEFAULT and MEMBER_AUTH entries without extra values, so no expiry entry is
     * written.
     */
    private static void syncAllData(Context context) {
        Logger.logDebug(TAG, "[syncAllData]");
        syncCookies(context, buildCookieParams(context, CookieSyncType.DEFAULT));
        syncCookies(context, buildCookieParams(context, CookieSyncType.MEMBER_AUTH));
    }

    /**
     * Any exception from getInstance is printed, reported through BeaconReporter and turned into a
     * null return, which all three callers check.
     */
    private static CookieManager getCookieManager(Context context) {
        CookieManager instance = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        try {
            instance = CookieManager.getInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            BeaconReporter.INSTANCE.reportException(e);
        }
        return instance;
    }

}
