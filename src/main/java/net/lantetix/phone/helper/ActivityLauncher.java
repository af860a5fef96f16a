/*
 * Static helpers that build intents and start other screens: in-app web views for comments and
 * ads, share sheets, store, browser, mail and social links, the video, album, live stream and
 * coverage screens, and the system notification settings. Ad links flow from openAdContent into
 * openAdLink, which picks a handler by scheme or URL prefix and hands off to the store, web view,
 * intent-scheme or plain view helpers. Many methods catch ActivityNotFoundException and only log
 * it, so a missing handler does not reach the caller. Launch-type integers choose analytics screen
 * names and category strings, and some types start the target for a result with request code 4098.
 */
package net.lantetix.phone.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.WebViewActivity;
import net.lantetix.phone.logging.CollectionUtilsKt;
import net.lantetix.phone.config.AccountUtils;
import net.lantetix.phone.mainpages.albums.FullscreenActivity;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.mvp.data.bean.AlbumBean;
import net.lantetix.phone.mvp.data.bean.CoverageBean;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.responsevo.CoverageMapper;
import net.lantetix.phone.mvp.data.responsevo.CoverageRespVo;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.activity.CoverageActivity;
import net.lantetix.phone.mvp.view.activity.EtLiveStreamingActivity;
import net.lantetix.phone.mvp.view.activity.EtVideoPlayerActivity;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.IntentFactory;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.UrlBuilder;

/**
 * Util for starting activities.
 */

public class ActivityLauncher {

    /**
     * Tag passed to Logger by the methods here; sendMailTo logs under the caller's subCategory
     * instead.
     */
    private static final String logTag = "i";

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private ActivityLauncher() {
    }

    /**
     * Returns false and starts nothing when the activity is null or finishing; otherwise opens
     * WebViewActivity with the footer hidden and back-to-previous set, and returns true once
     * startActivity returns. ActivityNotFoundException is not caught here.
     */
    public static boolean openCommentPage(Activity activity, String fbCommentUrl, String title, long parentId, int parentNewsKind) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ApiConfigProvider apiConfigProvider = ProviderRegistry.INSTANCE.getAppData();
        Bundle b = new Bundle(6);
        // The page URL is built by UrlBuilder from the registry's app config and the given comment
        // URL, not passed through raw.
        b.putString("net.lantetix.ETStarCN.Url", UrlBuilder.buildFbCommentUrl(apiConfigProvider, fbCommentUrl));
        b.putString("title", title);
        b.putString("ga_type", activity.getResources().getString(R.string.ga_screen_comment));
        b.putBoolean("key_hide_footer", true);
        b.putBoolean("net.lantetix.ETStarCN.ActionBackToPrevious", true);
        b.putLong("net.lantetix.ETStarCN.ParentId", parentId);
        b.putInt("net.lantetix.ETStarCN.ParentNewsKind", parentNewsKind);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);
        // Called straight after startActivity so the fade applies to this transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
    }

    /**
     * Returns false when the activity is null or finishing, the content is null, or no app accepts
     * the share intent built by IntentFactory; otherwise returns true.
     */
    public static boolean shareContent(Activity runningActivity, String shareContentToSet, String title) {
        Logger.logDebug(logTag, "[shareTo] ", title, ", ", shareContentToSet);
        if (runningActivity == null || runningActivity.isFinishing() || shareContentToSet == null) {
            return false;
        }
        final Intent intent = IntentFactory.createShareIntent(shareContentToSet, title);
        boolean result = true;
        try {
            runningActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logWarn(logTag, "[shareTo] " + e);
            result = false;
        }
        return result;
    }

    /**
     * Fragment variant: it checks isDetached instead of isFinishing and returns true only after a
     * start call succeeds. A positive requestCode routes the result back to the fragment's
     * onActivityResult. For example, 0 or a negative value falls to a plain startActivity with no
     * result callback.
     */
    public static boolean shareContentFromFragment(android.support.v4.app.Fragment fragment,
                                                   String shareContentToSet,
                                                   String title, int requestCode) {
        boolean result = false;
        Logger.logDebug(logTag, "[shareTo] ", requestCode, ", ", title, ", ", shareContentToSet);
        if (fragment != null && !fragment.isDetached() && (shareContentToSet != null)) {
            final Intent intent = IntentFactory.createShareIntent(shareContentToSet, title);
            try {
                if (requestCode > 0)
                    fragment.startActivityForResult(intent, requestCode);
                else
                    fragment.startActivity(intent);
                result = true;
            } catch (ActivityNotFoundException e) {
                Logger.logWarn(logTag, "[shareTo] " + e);
            }
        }
        return result;
    }

    /**
     * Does nothing for a null or finishing activity or an empty link URL. AppLinkType 1 hands the
     * raw URL to the system as ACTION_VIEW so any matching app can open it; every other type goes
     * through openAdLink with an empty original ad URL.
     */
    public static void openAdContent(Activity runningActivity, AdBean ad) {
        if (runningActivity == null || runningActivity.isFinishing()) {
            return;
        }
        String url = ad.getLinkUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Logger.logDebug(logTag, AppUtils.INSTANCE.adClickRequestTag("[showAdContent]"), ", AppLinkType: ", ad.getAppLinkType(), ", url: ", url);

        if (ad.getAppLinkType() == 1) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                runningActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.logError(logTag, "[showAdContent] ad launched " + e);
            }
        } else {
            openAdLink(runningActivity, url, "");
        }
    }

    public static void openAdLink(Activity runningActivity, String url, String oriUrl) {
        if (runningActivity == null || runningActivity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("market".equals(scheme)) {
            Logger.logDebug(logTag, "[showAdContent][", "market", "://]", url);
            openGooglePlayApp(runningActivity, url);
        } else if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
            Logger.logDebug(logTag, "[showAdContent][", "https://play.google.com/store/apps/details?id=", "]", url);
            openGooglePlayWeb(runningActivity, url);
        } else {
            if (UrlBuilder.isHttpUrl(url)) {
                // oriUrl travels to the web view as key_ori_ad_url; the analytics type is left
                // empty.
                openWebView(runningActivity, "", url, oriUrl);
            } else {
                if ("intent".equals(scheme)) {
                    Logger.logDebug(logTag, "[showAdContent][", "intent", "://]", url);
                    handleIntentScheme(runningActivity, url);
                } else {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        runningActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.logError(logTag, "[showAdContent] ad launched " + e);
                    }
                }
            }
        }
    }

    /**
     * No null or finishing check and no catch, so callers must pass a live activity.
     * ActionBackToPrevious is added after putExtras and lands in the same extras bundle as the
     * other keys.
     */
    public static void openWebView(Activity runningActivity, String gaType, String url, String oriAdUrl) {
        Intent intent = new Intent(runningActivity, WebViewActivity.class);
        Bundle b = new Bundle(5);
        b.putString("ga_type", gaType);
        b.putString("net.lantetix.ETStarCN.Url", url);
        b.putBoolean("key_hide_footer", true);
        b.putString("key_ori_ad_url", oriAdUrl);
        intent.putExtras(b);
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
        runningActivity.startActivity(intent);
    }

    /**
     * Views the given URI as is; if no app handles it, only an error is logged and nothing else is
     * tried.
     */
    public static void openFbClub(Activity runningActivity, String uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        try {
            runningActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logError(logTag, "[launchFbClub][", "fb://profile", "]", e.getMessage());
        }
    }

    public static void openGooglePlayWeb(Activity runningActivity, String uri) {
        String uriMarketWeb = uri.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
        Logger.logDebug(logTag, "[launchGooglePlayWeb] redirect to " + uriMarketWeb);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriMarketWeb));
        try {
            runningActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logError(logTag, "[launchGooglePlayWeb][", "https://play.google.com/store/apps/details?id=", "]", e.getMessage());
        }
    }

    /**
     * Views the market URL unchanged; a missing store app is only logged.
     */
    public static void openGooglePlayApp(Activity runningActivity, String url) {
        try {
            runningActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.logError(logTag, "[launchGooglePlayApp][", "market", "://]", e.getMessage());
        }
    }

    /**
     * Parses an intent-scheme URL into an Intent, extras included, and starts it only if some
     * activity resolves it; otherwise it opens the browser_fallback_url extra if one is present. A
     * URISyntaxException leaves intent null, so nothing is started.
     */
    public static void handleIntentScheme(Activity activity, String urlStr) {
        Intent intent = null;

        try {
            intent = Intent.parseUri(urlStr, 0);
        } catch (URISyntaxException e) {
            Logger.logError(logTag, "[handleIntentScheme] ", e);
        }

        if (intent != null) {
            // only allow browsable activities, as a browser would
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // With component and selector cleared, the parsed URI cannot name an explicit target
            // class, so resolution falls back to action, category and data matching, restricted by
            // the BROWSABLE category added above.
            intent.setComponent(null);
            intent.setSelector(null);
            PackageManager packageManager = activity.getPackageManager();
            // MATCH_DEFAULT_ONLY counts only activities that also declare CATEGORY_DEFAULT,
            // matching what startActivity would pick for this implicit intent; null means nothing
            // would handle it.
            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) { // check if intent exists
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logWarn(logTag, "[handleIntentScheme]: " + e);
                }
            } else { // no matching activity, try the fallback url
                // An intent URL carries this as a string extra, as in
                // "...;S.browser_fallback_url=...;end". The fallback opens through a plain
                // ACTION_VIEW, not the in-app web view.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl == null) {
                    Logger.logWarn(logTag, "Can't find package and no browser_fallback_url");
                } else {
                    Logger.logDebug(logTag, "Fallback url: ", fallbackUrl);
                    final Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                    try {
                        activity.startActivity(intent2);
                    } catch (ActivityNotFoundException e) {
                        Logger.logWarn(logTag, "[handleIntentScheme]: " + e);
                    }
                }
            }
        }
    }


    /**
     * A fallback chain for this app's own package: the market link first, then the store web link,
     * then, only when newAppVer is positive, an APK download URL. With newAppVer 0 or less, the
     * chain ends after the second failure with only a log.
     */
    public static void upgradeApp(Activity activity, int newAppVer) {
        String appPkg = activity.getPackageName();
        try {
            String url = "market://details?id=" + appPkg;
            Logger.logInfo(logTag, "[upgradeExampleApp] mobile market link: " + url);
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.logError(logTag, "[upgradeExampleApp] onClick: " + e);
            try {
                String webUrl = "https://play.google.com/store/apps/details?id=" + appPkg;
                Logger.logInfo(logTag, "[upgradeExampleApp] Google Play web link: " + webUrl);
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(webUrl)));
            } catch (ActivityNotFoundException ne) {
                Logger.logError(logTag, "[upgradeExampleApp] onClick: " + ne);
                if (newAppVer > 0) {
                    // The resource string is formatted with two arguments in this order: the
                    // WEB_LANTETIX_APK API URL, then newAppVer.
                    String apkUrl = activity.getString(R.string.product_apk_download_web_url, ProviderRegistry.INSTANCE.getAppData().getApiUrl(AccountUtils.ApiEndpoint.WEB_LANTETIX_APK), newAppVer);
                    Logger.logInfo(logTag, "[upgradeExampleApp] ", "example", " apk link: ", apkUrl);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(apkUrl)));
                    } catch (ActivityNotFoundException e3) {
                        Logger.logError(logTag, "[upgradeExampleApp] onClick: " + e3);
                    }
                }
            }
        }
    }

    /**
     * Launch types 1, 2 and 3 join their push, latest-news or member-deep-link screen string with
     * the album screen string; any other type leaves the screen name null. Types 1 and 3 start for
     * a result with code 4098, and the rest start plainly; both paths use the fade transition.
     */
    public static void openAlbumFullscreen(Activity activity, int launchType, AlbumBean album) {
        Intent intent = new Intent(activity, FullscreenActivity.class);

        String gaScreenName = null;
        if (launchType == 1) {
            gaScreenName = GaUtil.joinNonEmpty(activity.getResources().getString(R.string.ga_action_push), activity.getResources().getString(R.string.ga_screen_album));
        } else if (launchType == 2) {
            gaScreenName = GaUtil.joinNonEmpty(activity.getResources().getString(R.string.ga_action_latest_news), activity.getResources().getString(R.string.ga_screen_album));
        } else if (launchType == 3) {
            gaScreenName = GaUtil.joinNonEmpty(activity.getResources().getString(R.string.ga_screen_member_deep_link), activity.getResources().getString(R.string.ga_screen_album));
        }

        intent.putExtras(
                FullscreenActivity.Builder.of(album)
                        .setLaunchType(launchType)
                        .setGaScreenName(gaScreenName)
                        .build()
        );

        if (launchType == 1 || launchType == 3) {
            activity.startActivityForResult(intent, 4098);
        } else {
            activity.startActivity(intent);
        }
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Uses the same rule as the album screen: launch types 1 and 3 wait for a result with code
     * 4098, and other types start plainly.
     */
    public static void openVideoPlayer(Activity activity, int launchType, long id) {
        Intent intent = buildVideoPlayerIntent(activity, launchType, id);

        if (launchType == 1 || launchType == 3) {
            activity.startActivityForResult(intent, 4098);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Maps the launch type to the Category and GaScreenName extras: 1 uses the push strings, 2
     * latest news, 3 deep link, and 5 the bookmark-list strings plus back-to-previous. Type 6 only
     * sets back-to-previous. For types 6 and unlisted, both extras are put as null. For example,
     * type 5 sets the category to the ga_bookmark_list string and the name to that string joined
     * with the video-type string.
     */
    public static Intent buildVideoPlayerIntent(Activity activity, int launchType, long id) {
        Intent intent = new Intent(activity, EtVideoPlayerActivity.class);
        intent.putExtra("key_jump_item_id", id);
        intent.putExtra("key_launch_type", launchType);

        String category = null;
        String gaScreenName = null;
        if (launchType == 1) {
            category = activity.getResources().getString(R.string.dmp_push);
            gaScreenName = GaUtil.joinNonEmpty(activity.getResources().getString(R.string.ga_action_push), activity.getResources().getString(R.string.ga_channel), activity.getResources().getString(R.string.ga_video_type_video));
        } else if (launchType == 2) {
            category = activity.getResources().getString(R.string.dmp_latest_news);
            gaScreenName = GaUtil.joinNonEmpty(activity.getResources().getString(R.string.ga_action_latest_news), activity.getResources().getString(R.string.ga_channel), activity.getResources().getString(R.string.ga_video_type_video));
        } else if (launchType == 3) {
            category = activity.getResources().getString(R.string.dmp_deep_link);
            gaScreenName = GaUtil.joinNonEmpty(activity.getResources().getString(R.string.ga_screen_member_deep_link),
                    activity.getResources().getString(R.string.ga_screen_video_content));
        } else if (launchType == 5) {
            category = activity.getResources().getString(R.string.ga_bookmark_list);
            gaScreenName = GaUtil.joinNonEmpty(activity.getResources().getString(R.string.ga_bookmark_list), activity.getResources().getString(R.string.ga_video_type_video));
            intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
        } else if (launchType == 6) {
            intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
        }
        intent.putExtra("net.lantetix.ETStarCN.GaScreenName", gaScreenName);
        intent.putExtra("net.lantetix.ETStarCN.Category", category);
        return intent;
    }

    /**
     * Builds the list intent with screenMode -1 and continuePlayPosition 0, then also adds
     * key_jump_item_id, so the player receives both the list index and the item id.
     */
    public static void playVideoList(
            Activity activity,
            ArrayList<VideoBean> videoList,
            long currentItemId,
            int currentItemIndex,
            String category,
            SubcategoryBean subcategory,
            String gaPrefix
    ) {

        Intent intent = buildVideoListIntent(
                activity,
                videoList,
                currentItemIndex,
                category,
                subcategory,
                gaPrefix,
                -1,
                0
        );
        intent.putExtra("key_jump_item_id", currentItemId);
        activity.startActivity(intent);
    }


    /**
     * Always passes true for gaByPrevScreenName and adds the EventId through an extra bundle
     * merged into the intent. It starts with startActivity even for launch type 1, unlike
     * startLiveStreaming.
     */
    public static void openLiveStreamWithEvent(
            Activity activity,
            int launchType,
            long liveVideoId,
            String category,
            SubcategoryBean subcategory,
            boolean chatRoom,
            long jumpEventId
    ) {

        Intent intent = buildLiveStreamIntent(activity, launchType, liveVideoId, category, subcategory, chatRoom, true);
        Bundle bundle = new Bundle();
        bundle.putLong("net.lantetix.ETStarCN.EventId", jumpEventId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same as startLiveStreaming with gaByPrevScreenName fixed to true.
     */
    public static void openLiveStream(
            Activity activity,
            int launchType,
            long liveVideoId,
            String category,
            SubcategoryBean subcategory,
            boolean chatRoom
    ) {

        startLiveStreaming(
                activity,
                launchType,
                liveVideoId,
                category,
                subcategory,
                chatRoom,
                true
        );
    }

    /**
     * Only launch type 1 gets request code 4098 and a result callback; every other type leaves the
     * code at 0 and starts plainly.
     */
    public static void startLiveStreaming(
            Activity activity,
            int launchType,
            long liveVideoId,
            String category,
            SubcategoryBean subcategory,
            boolean chatRoom,
            boolean gaByPrevScreenName
    ) {

        Intent intent = buildLiveStreamIntent(activity, launchType, liveVideoId, category, subcategory, chatRoom, gaByPrevScreenName);

        int requestCode = 0;
        if (launchType == 1) {
            requestCode = 4098;
        }

        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the system app-details screen for this package through a package: URI. The outcome
     * returns under requestCode, and ActivityNotFoundException is not caught here.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)),
                requestCode);
    }

    /**
     * An empty channel id makes openNotificationSettings open the app-level screen, not a channel
     * screen.
     */
    public static void openAppNotificationSettings(Context context) {
        openNotificationSettings(context, "");
    }

    public static void openNotificationSettings(Context context, String channelID) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //這段程式碼會跳到Android 8.0開始的新設定方式，可以另外設定各Channel的設定
            if (TextUtils.isEmpty(channelID)) intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            else {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelID);
            }
            // On API 26 and later, both the app and the channel settings actions read the package
            // from this extra.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Android 5.0 到 7.1 以 app_package 與 app_uid 指定應用程式
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Literal keys are used here because the Settings.EXTRA_APP_PACKAGE constant only
            // exists from API 26 onward.
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            //較舊的版本開啟應用程式的詳細設定
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Shared by all three branches; a missing settings screen only prints the stack trace.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs a playable list for EtVideoPlayerActivity: the list converted with
     * CollectionUtilsKt.toArrayList, because putExtra has no overload for a plain List, plus the
     * start index, gaPrefix as the screen name, screen mode and resume position. Back-to-previous
     * is always true.
     */
    public static Intent buildVideoListIntent(Activity activity,
                                              List<VideoBean> videoList,
                                              int currentItemIndex,
                                              String category,
                                              SubcategoryBean subcategory,
                                              String gaPrefix,
                                              int screenMode,
                                              long continuePlayPosition) {

        Intent intent = new Intent(activity, EtVideoPlayerActivity.class);
        intent.putExtra("net.lantetix.ETStarCN.MediaList", CollectionUtilsKt.toArrayList(videoList));
        intent.putExtra("net.lantetix.ETStarCN.MediaPosition", currentItemIndex);
        intent.putExtra("net.lantetix.ETStarCN.GaScreenName", gaPrefix);
        intent.putExtra("net.lantetix.ETStarCN.Category", category);
        intent.putExtra("net.lantetix.ETStarCN.SubcategoryBean", subcategory);
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
        intent.putExtra("net.lantetix.ETStarCN.ScreenMode", screenMode);
        intent.putExtra("net.lantetix.ETStarCN.ContinuePlayPosition", continuePlayPosition);
        return intent;
    }

    /**
     * The category argument is stored as GaScreenName, while the Category extra holds a DMP string
     * chosen by launch type: 1 push, 2 latest news, 3 deep link, anything else live.
     * gaByPrevScreenName is stored under the ActionBackToPrevious key.
     */
    public static Intent buildLiveStreamIntent(
            Activity activity,
            int launchType,
            long liveVideoId,
            String category,
            SubcategoryBean subcategory,
            boolean chatRoom,
            boolean gaByPrevScreenName
    ) {

        Intent intent = new Intent(activity, EtLiveStreamingActivity.class);
        intent.putExtra("net.lantetix.ETStarCN.Id", liveVideoId);
        intent.putExtra("key_launch_type", launchType);
        intent.putExtra("net.lantetix.ETStarCN.SubcategoryBean", subcategory);
        intent.putExtra("net.lantetix.ETStarCN.GaScreenName", category);
        intent.putExtra("net.lantetix.ETStarCN.ChatRoom", chatRoom);
        // The cast makes this a short extra, so the receiver has to read it as a short.
        intent.putExtra("net.lantetix.ETStarCN.VideoType", (short) 1);

        String dmpType;
        if (launchType == 1) dmpType = activity.getResources().getString(R.string.dmp_push);
        else if (launchType == 2) dmpType = activity.getResources().getString(R.string.dmp_latest_news);
        else if (launchType == 3) dmpType = activity.getResources().getString(R.string.dmp_deep_link);
        else dmpType = activity.getResources().getString(R.string.dmp_live);
        intent.putExtra("net.lantetix.ETStarCN.Category", dmpType);
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", gaByPrevScreenName);
        return intent;
    }

    public static void openFbFansPage(Activity activity) {
        if (activity == null) {
            Logger.logWarn(logTag, "launchFBFans, not attached to Activity");
            return;
        }

        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo fbInfo = null;
        try {
            // A NameNotFoundException leaves fbInfo null, so the app branch is skipped and the web
            // URL is used.
            fbInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(logTag, "[launchFBFans] NameNotFound: com.facebook.katana");
        }

        boolean bFbAppLaunched = false;
        String pageId = ProviderRegistry.INSTANCE.getAppData().getApiUrl(AccountUtils.ApiEndpoint.WEB_FB_FANS_PAGE_ID);
        if (TextUtils.isEmpty(pageId)) {
            Logger.logError(logTag, "[launchFBFans] no available id!!!");
            return;
        }

        if (fbInfo != null && fbInfo.enabled) {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/" + pageId));
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // The app is launched only when it is installed, enabled and some activity resolves
            // the page URI. Any failure keeps bFbAppLaunched false, so the browser fallback below
            // still runs.
            if (activities.size() > 0) {
                try {
                    activity.startActivity(intent);
                    bFbAppLaunched = true;
                } catch (ActivityNotFoundException e1) {
                    Logger.logError(logTag, "[launchFBFans] app: " + e1);
                } catch (SecurityException e2) {
                    Logger.logError(logTag, "[launchFBFans] app: " + e2);
                }
            }
        }

        if (!bFbAppLaunched) {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/" + pageId));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                Logger.logError(logTag, "[launchFBFans] browser: " + e1);
            } catch (SecurityException e2) {
                Logger.logError(logTag, "[launchFBFans] browser: " + e2);
            }
        }
    }

    public static void sendMailTo(String subCategory, Activity activity, Uri uri) {
        final MailTo mt = MailTo.parse(uri.toString());
        final Intent it;
        if (mt.getCc() == null && mt.getSubject() == null && mt.getBody() == null) {
            it = IntentFactory.createMailIntent(uri, mt.getTo());
        } else {
            it = IntentFactory.createMailIntent(uri, mt.getTo(), mt.getCc(), mt.getSubject(), mt.getBody());
        }
        try {
            activity.startActivity(Intent.createChooser(it, activity.getResources().getString(R.string.mail_chooser_title)));
        } catch (ActivityNotFoundException e1) {
            Logger.logWarn(subCategory, "[launchMailTo] failed to contact us, " + e1);
        } catch (SecurityException e2) {
            Logger.logWarn(subCategory, "[launchMailTo] failed to contact us, " + e2);
        }
    }

    //////////////////////////////////////////////////////////////////
    // [BEGIN] Open browser
    //////////////////////////////////////////////////////////////////
    public static void openBrowser(
            Activity activity,
            Bundle extras,
            String url) {
        // A null extras argument is replaced with an empty Bundle, so putExtras always receives a
        // bundle.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtras(extras == null ? new Bundle(1) : extras);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logError(logTag, "[launchBrowser] " + e);
        }
    }

    //////////////////////////////////////////////////////////////////
    // [BEGIN] Start Coverage Activity
    //////////////////////////////////////////////////////////////////
    public static void openCoverage(Activity activity, long id, String title, int launchType) {
        // Opens coverage by id, with an empty URL.
        startCoverageActivity(activity, id, "", title, launchType);
    }

    public static void openCoverageDefault(Activity activity, String url, String title, int launchType) {
        // Opens coverage by URL, with id 0.
        startCoverageActivity(activity, 0, url, title, launchType);
    }

    /**
     * Does nothing for a null context. It reads the customer-service address from the API config
     * and uses it both in the mailto: URI and as the recipient. Failures are logged at debug level
     * only.
     */
    public static void sendCustomerServiceMail(final Context context) {
        if (context == null) return;

        final String address = ProviderRegistry.INSTANCE.getAppData().getApiUrl(AccountUtils.ApiEndpoint.MAIL_CUSTOMER_SERVICE);
        final Intent intent = IntentFactory.createMailIntent(Uri.parse("mailto:" + address), address);
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.mail_chooser_title)));
        } catch (ActivityNotFoundException e1) {
            Logger.logDebug(logTag, e1, "[onClick] failed to contact us, ");
        } catch (SecurityException e2) {
            Logger.logDebug(logTag, e2, "[onClick] failed to contact us, ");
        }
    }

    /**
     * Starts from a bean mapped from an empty CoverageRespVo, so fields not set here keep the
     * mapper's defaults, then overrides id and title. The title is also passed as the M1 title,
     * and the screen fades in like the comment and album screens.
     */
    private static void startCoverageActivity(Activity activity, long id, String url, String title, int launchType) {
        Intent intent = new Intent(activity, CoverageActivity.class);
        CoverageBean coverageBean = CoverageMapper.toBean(new CoverageRespVo());
        coverageBean.setId(id);
        coverageBean.setTitle(title);
        intent.putExtras(
                CoverageActivity.CoverageIntentBuilder.Factory
                        .create(coverageBean)
                        .withUrl(url)
                        .withLaunchType(launchType)
                        .withM1Title(title)
                        .build()
        );
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


}
