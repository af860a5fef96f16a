/*
 * Static helpers that turn a VideoBean into what the player needs. Source types 1, 2, 3, 4, 8 and
 * 9 count as supported. isSupportedType gates the share link and the play URL, and
 * getStreamingType maps the type to an ExoPlayer content type, or infers it from the URL when the
 * type is unknown. createVideoObject combines these into a VideoItem, getSupportWebUrl applies its
 * own list of types, and keepVideoContents filters a list in place. Problems are logged, and
 * missing URLs are also reported through BeaconReporter.
 */
package net.lantetix.phone.video;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

import java.util.Iterator;
import java.util.List;

import net.lantetix.phone.config.Marker;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.util.BeaconReporter;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.video.modules.VideoItem;

public class VideoSources {
    /**
     * The log tag is Marker's simple name, not this class's.
     */
    private static final String TAG = Marker.class.getSimpleName();

    /**
     * The url argument, not a URL from the bean, becomes the item's source. For an unsupported
     * type the item is still built, but without a share link and with a streaming type inferred
     * from that url.
     */
    public static VideoItem createVideoObject(VideoBean videoBean, String url) {
        VideoItem videoItem;
        String shareLink = null;
        short videoType = videoBean.getType();
        if (isSupportedType(videoType)) {
            shareLink = videoBean.getShareLink();
        } else {
            Logger.logWarn(TAG, "[createVideoObject] not support source: ", (int) videoType);
        }
        videoItem = new VideoItem(url, getStreamingType(videoBean.getType(), url), shareLink);
        videoItem.setVideoId(videoBean.getId());
        videoItem.setSubtitle(videoBean.getTitle());
        videoItem.setVideoType(videoBean.getVideoType());
        videoItem.setAdult(videoBean.isAdult());
        videoItem.setPosition(videoBean.getDate());
        videoItem.setImageUrl(videoBean.getImg());
        videoItem.setViewCount(videoBean.getPlayTime());
        if (!videoBean.hasCopyright()) {
            videoItem.setDescription(videoBean.getCopyrightMessage());
        }

        return videoItem;
    }

    /**
     * Returns the bean's play URL for supported types, or null when the type is unsupported or the
     * URL is empty; an empty URL is also reported.
     */
    public static String getSupportPlayUrl(VideoBean videoBean) {
        String videoUrl = null;

        short videoType = videoBean.getType();
        boolean hasSupport = isSupportedType(videoType);
        if (hasSupport) {
            videoUrl = videoBean.getPlayUrl();
            if (TextUtils.isEmpty(videoUrl)) {
                Logger.logWarn(TAG, "[getSupportPlayUrl] source type: ", (int) videoType, ", no available url");
                BeaconReporter.INSTANCE.reportMissingPlayUrl(videoBean);
                // An empty string is turned into null, so callers only have to test for null.
                videoUrl = null;
            }
        } else {
            Logger.logWarn(TAG, "[getSupportPlayUrl] unknown source type: ", (int) videoType);
        }

        return videoUrl;
    }

    /**
     * Uses the opposite list: types 2, 3, 4, 8 and 9 never yield a web URL. Any other type,
     * including 1 and unknown types, returns the bean's URL, or null when that URL is empty.
     * Example: type 3 gives null here but a play URL from getSupportPlayUrl.
     */
    public static String getSupportWebUrl(VideoBean videoBean) {
        String webUrl = null;

        short videoType = videoBean.getType();
        boolean hasSupport = false;
        switch (videoType) {
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
                hasSupport = false;
                break;

            default:
                hasSupport = true;
                break;
        }

        if (hasSupport) {
            webUrl = videoBean.getUrl();
            if (TextUtils.isEmpty(webUrl)) {
                Logger.logWarn(TAG, "[getSupportWebUrl] source type: ", (int) videoType, ", no available url");
                BeaconReporter.INSTANCE.reportMissingUrl(videoBean);
                webUrl = null;
            }
        } else {
            Logger.logWarn(TAG, "[getSupportWebUrl] unsupported source type: ", (int) videoType);
        }

        return webUrl;
    }

    /**
     * Types 1, 2 and 9 map to 3, and types 3, 4 and 8 map to 2. Any other type is inferred from
     * the URI by Util.inferContentType, or stays -1 when the URI is empty.
     */
    public static int getStreamingType(short videoType, String videoUri) {
        // Stays -1 only for an unknown type with an empty URI.
        int type = -1;
        switch (videoType) {
            case 1:
            case 2:
            case 9: {
                type = C.TYPE_OTHER;
                break;
            }
            case 3:
            case 4:
            case 8: {
                type = C.TYPE_HLS;
                break;
            }
            default: {
                if (!TextUtils.isEmpty(videoUri)) {
                    // ExoPlayer infers the type from the path, e.g. a ".m3u8" URI gives HLS and an
                    // unrecognised extension gives TYPE_OTHER.
                    type = Util.inferContentType(Uri.parse(videoUri));
                    Logger.logWarn(TAG, "[getStreamingType] infer streaming type of source type : " + (int) videoType);
                } else {
                    Logger.logWarn(TAG, "[getStreamingType] not support source: " + (int) videoType);
                }
                break;
            }
        }
        return type;
    }

    /**
     * Removes in place every entry whose play time is zero or less, so the list must support
     * Iterator.remove. A null or empty list returns untouched. Example: play times 5, 0, -1, 3
     * leave 5 and 3 and log "4 -> 2".
     */
    public static void keepVideoContents(List<VideoBean> contents) {
        if (contents == null || contents.size() == 0) {
            return;
        }

        int originalSize = contents.size();
        Iterator<VideoBean> iterator = contents.iterator();
        while (iterator.hasNext()) {
            VideoBean vb = iterator.next();
            if (vb.getPlayTime() <= 0L) {
                iterator.remove();
            }
        }
        Logger.logDebug(TAG, "[keepVideoContents] ", originalSize, " -> ", contents.size());
    }

    /**
     * Takes an int, so the short types from VideoBean widen without a cast.
     */
    public static boolean isSupportedType(int videoType) {
        boolean hasSupport;

        switch (videoType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
                hasSupport = true;
                break;

            default:
                hasSupport = false;
                break;
        }

        return hasSupport;
    }
}
