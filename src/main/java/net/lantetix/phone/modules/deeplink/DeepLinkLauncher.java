/*
 * Turns a deep-link URI into a screen launch. launch parses the URI through DeepLinkUtil into a
 * DeepLinkBean, picks tracking labels from its referer, sends a DMP event, then switches on the
 * bean's numeric type to open a news web page, video, live stream, subcategory, album, coverage,
 * event page, beacon campaign or the main activity. Main-activity launches share buildLaunchBundle
 * and buildMainIntent, which put the channel code name and launch type 3 into a bundle nested
 * under the DeepLinkData extra with CLEAR_TOP set. Unknown types are only logged.
 */
package net.lantetix.phone.modules.deeplink;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.MainActivity;
import net.lantetix.phone.WebViewActivity;
import net.lantetix.phone.config.ChannelConfig;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.AlarmManagerHelper;
import net.lantetix.phone.helper.WebViewFontHelper;
import net.lantetix.phone.mvp.data.bean.AlbumBean;
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean;
import net.lantetix.phone.mvp.data.responsevo.AlbumMapper;
import net.lantetix.phone.mvp.data.responsevo.AlbumRespVo;
import net.lantetix.phone.mvp.provider.IEtBeacon;
import net.lantetix.phone.mvp.provider.IEtDmpClient;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.activity.EventAlbumActivity;
import net.lantetix.phone.mvp.view.activity.EventMainActivity;
import net.lantetix.phone.mvp.view.activity.SubcategoryActivity;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.BeaconReporter;
import net.lantetix.phone.util.BeaconUtils;
import net.lantetix.phone.util.CountryHelper;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.IntentFactory;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.UrlBuilder;

/**
 * launcher for deep link
 */
public class DeepLinkLauncher {
    private static final String LOG_TAG = "a";

    /**
     * 根據 URI 開啟對應的頁面
     * @param activity  launcher
     * @param data      deep link URI
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public void launch(final Activity activity, Uri data) {
        // A null result stops the call before any tracking or launch.
        DeepLinkBean deepLinkBean = DeepLinkUtil.getDeepLinkData(activity, data);
        if (deepLinkBean == null) {
            return;
        }

        int type = deepLinkBean.getType();
        long id = deepLinkBean.getId();
        String ga_type;
        String dmp_type;

        String referer = deepLinkBean.getReferer();
        // The referer decides the tracking labels. The BlinkFeed referer set by
        // LanteTixTimelineProvider becomes the GA type itself. Any other value, including null, is
        // tracked as a generic deep link.
        if (activity.getResources().getString(R.string.deeplink_referer_blinkfeed).equals(referer)) {
            //從blinkfeed開啟

            ga_type = referer;
            dmp_type = activity.getResources().getString(R.string.dmp_blink_feed);

        } else {
            //referer = deeplink

            ga_type = activity.getResources().getString(R.string.ga_screen_member_deep_link);
            dmp_type = activity.getResources().getString(R.string.dmp_deep_link);
        }

        IEtDmpClient dmpClient = ProviderRegistry.INSTANCE.getDmpClient();
        // Type 2 links are reported under the DMP client's user id and every other type under its
        // DMP id, with the label chosen from the referer above.
        dmpClient.sendEvent(type == 2 ? dmpClient.getUserId() : dmpClient.getDmpId(), dmp_type);

        Logger.logNotice(LOG_TAG, "[launch] data: ", data.toString(), ", type: ", type);
        // Every screen started below receives launch type 3, whether as a method argument, a
        // builder setting, a bundle value or the key_launch_type extra.
        switch (type) {
            case 6:
                ActivityLauncher.openVideoPlayer(activity, 3, id);
                break;

            case 1:
            case 2:
                // Types 1 and 2 both open the news web view with a font size from the user's
                // preference; the kind passed to the URL builder and the bundle is 5 for type 2
                // and 1 for type 1.
                int size = WebViewFontHelper.computeFontSize(ProviderRegistry.INSTANCE
                        .getPreference());
                int realKind;
                if (type == 2) {
                    realKind = 5;
                } else {
                    realKind = 1;
                }

                String url = UrlBuilder.buildNewsUrl(ProviderRegistry.INSTANCE.getAppData(),
                        realKind, id, size, "a", null,
                        CountryHelper.INSTANCE.getChinaCountryCode());
                Intent newsIntent = new Intent(activity, WebViewActivity.class);
                // The intent is limited to the app's package; the bundle holds the URL, GA type,
                // kind as a short, the id and the nested-scroll flag.
                newsIntent.setPackage("net.lantetix.ETStarCN");
                Bundle mBundle = new Bundle(6);
                mBundle.putString("net.lantetix.ETStarCN.Url", url);
                mBundle.putString("ga_type", ga_type);
                mBundle.putShort("kind", (short) realKind);

                mBundle.putLong("net.lantetix.ETStarCN.Id", id);
                mBundle.putBoolean("nested_scroll", true);

                newsIntent.putExtra("key_launch_type", 3);
                newsIntent.putExtras(mBundle);
                // SecurityException and ActivityNotFoundException are both logged with type, id
                // and kind, so a failed start ends the call without rethrowing.
                try {
                    activity.startActivity(newsIntent);
                } catch (SecurityException e) {
                    Logger.logError(LOG_TAG, "deep launch - NG, type: ", type,
                            ", id: ", id, ", kind: ", (short) realKind, e.getMessage());
                } catch (ActivityNotFoundException e) {
                    Logger.logError(LOG_TAG, "deep launch - NG, type: ", type, ", id: ", id,
                            ", kind: ", (short) realKind, e.getMessage());
                }
                break;

            case 4:
                // The GA path joins the deep-link screen name and the live label with a slash.
                ActivityLauncher.startLiveStreaming(activity, 3, id,
                        String.format("%s/%s",
                                activity.getResources().getString(R.string.ga_screen_member_deep_link),
                                activity.getResources().getString(R.string.ga_live))
                        , null, true, false);
                break;

            case 8: {
                // The subcategory screen gets two GA names built from string resources joined with
                // slashes: deep link/channel for this visit and tv wall/channel/grid title.
                Bundle albumCategoryBundle = SubcategoryActivity.Builder.Companion.newBuilder()
                        .setSubId(id)
                        .setGaNames(
                                String.format("%s/%s",
                                        activity.getResources().getString(R.string.ga_screen_member_deep_link),
                                        activity.getResources().getString(R.string.ga_channel)),
                                String.format("%s/%s/%s",
                                        activity.getResources().getString(R.string.ga_tv_wall),
                                        activity.getResources().getString(R.string.ga_channel),
                                        activity.getResources().getString(R.string.ga_channel_grid_category_title)
                                )

                        )
                        .setLaunchType(3)
                        .build();
                Intent subcategoryIntent = new Intent(activity, SubcategoryActivity.class);
                subcategoryIntent.putExtras(albumCategoryBundle);
                activity.startActivity(subcategoryIntent);
            }
                break;

            case 9: {
                // An empty response object is mapped to get a default AlbumBean, and only its id
                // is then set from the link.
                AlbumBean albumBean = AlbumMapper.toAlbumBean(new AlbumRespVo());
                albumBean.setId(id);
                ActivityLauncher.openAlbumFullscreen(activity, 3, albumBean);
            }

            break;

            case 10:
            case 11:
                // Types 10 and 11 log a GA screen for their category and then fall into the
                // main-page launch shared with types 3, 5 and 7.
                trackCategory(activity, type);
                // falls through to open the main page
            case 3:
            case 5:
            case 7:
                Intent launchIntent = buildMainIntent(activity, buildLaunchBundle(type));
                activity.startActivity(launchIntent);
                break;

            case 12:
                Bundle menuData = buildLaunchBundle(type);
                // Type 12 adds the link id as the menu id to the standard launch bundle.
                menuData.putLong("net.lantetix.ETStarCN.MenuId", id);
                Intent menuIntent = buildMainIntent(activity, menuData);
                activity.startActivity(menuIntent);
                break;

            case 13:
                // Coverage opens with an empty string as its second text argument.
                ActivityLauncher.openCoverage(activity, id, "", 3);
                break;

            case 14:
                Bundle bundle = EventMainActivity.EventIntentBuilder.Companion.create(id)
                        .setLaunchType(3)
                        .getBundle();
                // key_launch_type 3 is put into the built bundle besides the builder's own
                // setLaunchType(3).
                bundle.putInt("key_launch_type", 3);
                Intent eventMainIntent = new Intent(activity, EventMainActivity.class);
                eventMainIntent.putExtras(bundle);
                activity.startActivity(eventMainIntent);
                break;

            case 15:
                // The event album needs both the primary id and the link's secondary id.
                Bundle albumBundle = EventAlbumActivity.ArgsBuilder.Factory.create(id, deepLinkBean.getSecondaryId())
                        .launchType(3)
                        .build();
                albumBundle.putInt("key_launch_type", 3);
                Intent albumIntent = new Intent(activity, EventAlbumActivity.class);
                albumIntent.putExtras(albumBundle);
                activity.startActivity(albumIntent);
                break;

            case 16:
                logBeaconStatus(activity);

                // Any running beacon scan is stopped first; with a stored campaign, scanning
                // restarts by campaign after 1000 ms on this thread's Handler and the scan alarm
                // is set, otherwise the alarm is cancelled. The main page opens right away in both
                // cases.
                BeaconUtils.INSTANCE.stopScan();
                if (ProviderRegistry.INSTANCE.getBeacon().getHasCampaign()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BeaconUtils.INSTANCE.startByCampaign();
                            AlarmManagerHelper.INSTANCE.setBeaconScanAlarm(activity, "start_by_alarm");
                        }
                    }, 1000L);
                } else {
                    AlarmManagerHelper.INSTANCE.cancelBeaconScanAlarm(activity);
                }
                Bundle beaconIntentData = buildLaunchBundle(type);
                Intent beaconIntent = buildMainIntent(activity, beaconIntentData);
                activity.startActivity(beaconIntent);
                break;

            case 17:
                IEtBeacon beaconRepo = ProviderRegistry.INSTANCE.getBeacon();
                // The secondary id is the beacon id; scanning starts for that beacon whether or
                // not a campaign item is found for it.
                long beaconId = deepLinkBean.getSecondaryId();
                BeaconCampaignBean.BeaconItem beaconSpot = beaconRepo.getCampaign(deepLinkBean.getSecondaryId());

                BeaconUtils.INSTANCE.startByBeacon(beaconId);
                Logger.logDebug(LOG_TAG, "[launch] show event by beacon id: ", deepLinkBean.getSecondaryId(), " = ", beaconSpot);

                // With a campaign item, it is saved and its event URL opens in a web view carrying
                // the launch bundle as DeepLinkData; without one the main activity opens with the
                // whole DeepLinkBean added as DataBean.
                if(beaconSpot != null) {
                    beaconRepo.saveCampaign(beaconSpot);

                    String urlEvent = beaconRepo.getCampaignUrl(beaconSpot.getEventId());
                    Logger.logDebug(LOG_TAG, "[launch] deep link event ", beaconSpot.getBeaconId(), ", url ", urlEvent);

                    Bundle data4Event = buildLaunchBundle(type);
                    Intent eventIntent = IntentFactory.createWebViewIntent(activity, urlEvent , beaconSpot.getEventId());
                    eventIntent.putExtra("net.lantetix.ETStarCN.DeepLinkData", data4Event);
                    activity.startActivity(eventIntent);
                } else {
                    Bundle launchBundle = buildLaunchBundle(type);
                    launchBundle.putParcelable("net.lantetix.ETStarCN.DataBean", deepLinkBean);
                    Intent launch4BeaconIntent = buildMainIntent(activity, launchBundle);
                    activity.startActivity(launch4BeaconIntent);
                }
                break;

            default:
                Logger.logWarn(LOG_TAG, "unknown deep link type: ", type);
                break;
        }
    }

    /**
     * Builds the GA screen as the deep-link screen name, a slash, and the menu type name GaUtil
     * gives for the type's channel code name, then logs it.
     */
    private void trackCategory(Context activity, int type) {
        Resources res = activity.getResources();
        String ga_name = String.format("%s/%s",
                res.getString(R.string.ga_screen_member_deep_link),
                GaUtil.getMenuTypeName(ChannelConfig.channelCodeNames.get(type)));
        Analytics2.logScreen(ga_name);
    }

    /**
     * m1_type holds the name ChannelConfig.channelCodeNames gives for this type and
     * key_launch_type is always 3; callers may add keys before wrapping it in buildMainIntent.
     */
    private Bundle buildLaunchBundle(int type) {
        Bundle bundle =  new Bundle(2);

        String m1Type = ChannelConfig.channelCodeNames.get(type);
        bundle.putString("m1_type", m1Type);
        bundle.putInt("key_launch_type", 3);
        return bundle;
    }


    /**
     * CLEAR_TOP brings an existing MainActivity forward and drops the activities above it; the
     * bundle travels nested under the DeepLinkData extra rather than as top-level extras.
     */
    private Intent buildMainIntent(Activity activity, Bundle data) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("net.lantetix.ETStarCN.DeepLinkData", data);
        return intent;
    }

    /**
     * Logs the fine-location permission state and whether Bluetooth is on, before the beacon scan
     * is stopped and possibly restarted.
     */
    private void logBeaconStatus(Context context) {
        BeaconReporter.INSTANCE.logPermissionState(context, Manifest.permission.ACCESS_FINE_LOCATION);
        BeaconReporter.INSTANCE.logBluetoothEnabledState();
    }
}
