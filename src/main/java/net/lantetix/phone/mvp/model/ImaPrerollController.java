/*
 * Decides whether a pre-roll ad URL should be returned for a clip or a live source, and advances
 * the play counters after an ad slot is used. Both methods first classify the request through
 * resolveAdType; an unclassified request gets no URL and leaves the counters alone. getPrerollUrl
 * returns the configured video or live URL only when that type's stored counter is zero and its
 * stored last-consumed id differs from the requested id. consumeCount moves the counter forward
 * modulo the configured interval and records the id. Video and live keep separate counters and ids
 * in the shared app preference, so all instances read and write the same state.
 */
package net.lantetix.phone.mvp.model;

import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;

public class ImaPrerollController extends BaseModel implements PrerollController {
    private IEtPreference counters;
    private ApiConfigProvider config;

    /**
     * Both providers are taken from the registry once, here; every later call goes through these
     * same references.
     */
    public ImaPrerollController(String logTag) {
        super(logTag);
        counters = ProviderRegistry.INSTANCE.getPreference();
        config = ProviderRegistry.INSTANCE.getAppData();
    }

    /**
     * 根據類型回傳對應廣告 URL
     *
     * @param videoId    id for video(clip) or channel
     * @param videoSource source type whether video or live
     * @param videoType   video stream type
     * @return 廣告網址, 若廣告次數未到、與上次為同一影片或類型不符, 廣告網址會等於 null
     */
    @Override
    public String getPrerollUrl(long videoId, short videoSource, int videoType) {
        String url = null;
        switch (resolveAdType(videoSource, videoType)) {
            case AD_TYPE_VIDEO:
                // Both conditions must hold. With an interval of 3, the counter cycles 0, 1, 2, 0,
                // so a URL is offered on every third consumed play. Even when the counter is 0,
                // replaying the id that was consumed last returns null.
                if (getPosition(false) != videoId && countFor(false) == 0) {
                    url = config.getConfig().getImaPrerollUrl();
                }
                getLogger().debug("[getUrl] VIDEO ", url);
                break;
            case AD_TYPE_LIVE:
                if (getPosition(true) != videoId && countFor(true) == 0) {
                    url = config.getConfig().getImaLivePrerollUrl();
                }
                getLogger().debug("[getUrl] LIVE ", url);
                break;
        }
        return url;
    }

    /**
     * 增加廣告計數器, 用來判斷目前廣告次數是否到門檻
     *
     * @param videoId    id for video(clip) or channel
     * @param videoSource source type whether video or live
     * @param videoType   video stream type
     */
    @Override
    public void consumeCount(long videoId, short videoSource, int videoType) {
        int adType = resolveAdType(videoSource, videoType);
        switch (adType) {
            case AD_TYPE_VIDEO: {
                int count = countFor(false);
                // When the interval is 0, nothing is written: the counter stays where it was and
                // the last-consumed id is not updated.
                int interval = config.getConfig().getImaInterval();
                if (interval != 0) {
                    // Example with an interval of 3: a stored count of 2 becomes (2 + 1) % 3 = 0,
                    // so the next getPrerollUrl call with a different id returns the URL.
                    count = (count + 1) % interval;
                    getLogger().debug("[consumeCount] VIDEO ", count, ", ", videoId);
                    counters.getAppPreference().setPrerollVideoAdPlayCount(count);
                    counters.getAppPreference().setPrerollVideoAdLastConsumeId(videoId);
                }
                break;
            }
            case AD_TYPE_LIVE: {
                int count = countFor(true);
                int interval = config.getConfig().getImaLiveInterval();
                if (interval != 0) {
                    count = (count + 1) % interval;
                    getLogger().debug("[consumeCount] LIVE ", count, ", ", videoId);
                    counters.getAppPreference().setPrerollLiveAdPlayCount(count);
                    counters.getAppPreference().setPrerollLiveAdLastConsumeId(videoId);
                }
                break;
            }
        }
    }

    // 來源 0 依影片類型決定是否為影片廣告, 來源 1 或 2 為直播廣告
    private int resolveAdType(int videoSource, int videoType) {
        // The short source value widens to int. Source 0 depends on whether the stream type is
        // supported. Any source other than 0, 1 or 2 gives AD_TYPE_NONE, which both switch
        // statements ignore.
        if (videoSource == 0) {
            boolean isSupported = net.lantetix.phone.video.VideoSources.isSupportedType(videoType);
            return isSupported ? AD_TYPE_VIDEO : AD_TYPE_NONE;
        } else if (videoSource == 1 || videoSource == 2) {
            return AD_TYPE_LIVE;
        }
        return AD_TYPE_NONE;
    }

    private int countFor(boolean isLive) {
        return isLive ? counters.getAppPreference().getPrerollLiveAdPlayCount() : counters.getAppPreference().getPrerollVideoAdPlayCount();
    }

    private long getPosition(boolean isLive) {
        return isLive ? counters.getAppPreference().getPrerollLiveAdLastConsumeId() : counters.getAppPreference().getPrerollVideoAdLastConsumeId();
    }

    /**
     * Internal ad categories used only by the switch statements above. AD_TYPE_NONE has no case,
     * so it yields a null URL and no counter change.
     */
    private static final int AD_TYPE_NONE  = 0;
    private static final int AD_TYPE_VIDEO = 1;
    private static final int AD_TYPE_LIVE  = 2;
}
