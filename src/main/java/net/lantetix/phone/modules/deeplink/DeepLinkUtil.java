/*
 * Turns an incoming app link Uri into a numeric link type plus up to three numeric ids and a
 * referer. resolveDeepLinkType first requires the scheme to pass EtAppController.isEtScheme. It
 * then compares the host with host strings from resources and picks a type from whether the first
 * or second path segment is a number, with 0 meaning the Uri is not handled. isDeepLink exposes
 * only that check, while getDeepLinkData also copies the parsed path ids from getPathIds into a
 * DeepLinkBean.
 */
package net.lantetix.phone.modules.deeplink;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.mvp.provider.ProviderRegistry;

public class DeepLinkUtil {

    private static final String TAG = "b";

    /**
     * Returns null when the type is 0, which includes a null Uri; otherwise it returns a bean
     * whose ids are set only at positions holding a parsed value. Example: /55/x/9 sets id 55 and
     * tertiary id 9, and leaves the secondary id unset.
     */
    public static DeepLinkBean getDeepLinkData(Context context, Uri data) {
        int type = resolveDeepLinkType(context, data);
        if (type != 0) {
            Logger.logDebug(TAG, "[getDeepLinkData] ", data.toString());

            DeepLinkBean bean = new DeepLinkBean();
            // Null when the Uri has no path segments, in which case all three ids stay unset.
            ArrayList<Long> ids = getPathIds(data);
            if (ids != null) {
                long id = getIdAt(ids, 0);
                // -1 marks a missing or non-numeric segment, so a segment that is literally -1 is
                // skipped as well.
                if (id != -1) {
                    bean.setId(id);
                }

                long secondaryId = getIdAt(ids, 1);
                if (secondaryId != -1) {
                    bean.setSecondaryId(secondaryId);
                }

                long tertiaryId = getIdAt(ids, 2);
                if (tertiaryId != -1) {
                    bean.setTertiaryId(tertiaryId);
                }
            }

            bean.setType(type);
            // getQueryParameter gives null when there is no referer parameter, so the bean's
            // referer can be null.
            bean.setReferer(data.getQueryParameter("referer"));
            return bean;
        }
        return null;
    }

    /**
     * 目前判斷是否為 DeepLink 透過 schema 或 host
     *
     * @param context The context.
     * @param data    Data.
     * @return 是否 DeepLink
     */

    public static boolean isDeepLink(Context context, Uri data) {
        // True only when the scheme passes the app check and the host maps to a nonzero type.
        return resolveDeepLinkType(context, data) != 0;
    }

    /**
     * Returns 0 for a null Uri, a foreign scheme or an unknown host; otherwise it returns a code
     * chosen by host and path. Hosts are compared with equals on the resource string, so a null
     * host matches none of them and gives 0.
     */
    private static int resolveDeepLinkType(Context context, Uri data) {
        if (null == data) {
            return 0;
        }

        String scheme = data.getScheme();
        String host = data.getHost();

        Resources res = context.getResources();
        // The scheme check runs before any host lookup, so a foreign scheme with a matching host
        // still yields 0.
        if (!EtAppController.INSTANCE.isEtScheme(
                ProviderRegistry.INSTANCE.getStringRes(), scheme)) {
            return 0;
        }

        ArrayList<Long> ids = getPathIds(data);

        int type;
        // -1 when the path is empty or its first segment is not a number.
        long data1 = getIdAt(ids, 0); // 取出第一個
        if (res.getString(R.string.deeplink_et_host_news).equals(host)) {
            // Example: the news host with path /123 gives 1, while no path or /abc falls back to
            // 11, as the dalemon and coverage hosts do.
            type = !(data1 == -1) ? 1 : 11;
        } else if (res.getString(R.string.deeplink_et_host_dalemon).equals(host)) {
            type = !(data1 == -1) ? 2 : 11;
        } else if (res.getString(R.string.deeplink_et_host_tvwall).equals(host)) {
            type = 3;
        } else if (res.getString(R.string.deeplink_et_host_live).equals(host)) {
            type = !(data1 == -1) ? 4 : 5;
        } else if (res.getString(R.string.deeplink_et_host_video).equals(host)) {
            type = !(data1 == -1) ? 6 : 7;
        } else if (res.getString(R.string.deeplink_et_host_videos).equals(host)) {
            // 8 needs both the controller flag and a first id; if either is missing the result is
            // 7, the same as the video host with no id.
            type = EtAppController.INSTANCE.getDeeplinkVideosToSubcategory()
                    && !(data1 == -1) ? 8 : 7;
        } else if (res.getString(R.string.deeplink_et_host_album).equals(host)){
            type = !(data1 == -1) ? 9 : 10;
        } else if (res.getString(R.string.deeplink_et_host_albums).equals(host)){
            type = 10;
        } else if (res.getString(R.string.deeplink_et_host_menu).equals(host)) {
            type = 12;
        } else if (res.getString(R.string.deeplink_et_host_coverage).equals(host)) {
            type = !(data1 == -1) ? 13 : 11;
        } else if (res.getString(R.string.deeplink_et_host_launch).equals(host)) {
            type = 11;
        } else if (res.getString(R.string.deeplink_et_host_nevent).equals(host)) {
            // Only the second segment decides here: /x/8 gives 15, while /8 gives 14.
            type = !(getIdAt(ids, 1) == -1) ? 15 : 14;
        } else if (res.getString(R.string.deeplink_et_host_beacon).equals(host) && (
                !(data1 == -1))) {
            // The beacon host reaches this branch only with a first id; without one the chain
            // falls through to 0. With it, a second id gives 17, otherwise 16.
            type = !(getIdAt(ids, 1) == -1) ? 17 : 16;
        } else {
            type = 0;
        }

        // Runs after the host chain, so the tvwall type 3 becomes 0 unless isVisibleMenu accepts
        // "l" for the current app data.
        if (type == 3
                && !EtAppController.INSTANCE.isVisibleMenu("l",
                ProviderRegistry.INSTANCE.getAppData())) {
            type = 0;
        }

        return type;
    }

    /**
     * Returns the element at index, or -1 when the list is null or too short, so callers test for
     * -1 instead of checking the size.
     */
    private static long getIdAt(ArrayList<Long> lst, int index) {
        long ret = -1L;
        if (lst != null && lst.size() > index) {
            ret = lst.get(index);
        }
        return ret;
    }

    /**
     * Parses each path segment into a Long and keeps its position; a segment that is not a number
     * is logged and stored as -1. Example: /12/news/7 yields [12, -1, 7], and no segments yields
     * null, not an empty list.
     */
    private static ArrayList<Long> getPathIds(Uri data) {
        if (data == null) {
            return null;
        }

        List<String> paths = data.getPathSegments();
        if (paths.size() == 0) {
            return null;
        }

        final int len = paths.size();
        ArrayList<Long> id = new ArrayList<>(len);

        for (int i = 0; i < len; i++) {
            String t = paths.get(i);

            long n = -1L;
            try {
                // A number outside the long range also throws NumberFormatException and so becomes
                // -1.
                n = Long.valueOf(t);
            } catch (NumberFormatException nfe) {
                Logger.logInfo(TAG, nfe, "[getDeepLinkIds]");
            }

            id.add(n);
        }

        return id;
    }
}
