/*
 * Holds one video's playback data: a fixed URL, content type and share link, plus mutable metadata
 * set after construction. It serves PlayerPvTracker.VideoItem by exposing videoId as getId() and
 * subtitle as getTitle(). It also derives a PlaybackMode from startTime, endTime, videoType and
 * the current clock.
 */
package net.lantetix.phone.video.modules;

import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.mvp.presenter.VideoPlayerView.PlaybackMode;

/**
 * 影片資料
 */
public class VideoItem implements PlayerPvTracker.VideoItem {

    private final String url;
    private final String shareLink;
    private final int contentType;
    private long videoId;
    private String subtitle;
    private boolean selected;
    private short videoType;
    private long startTime;
    private long endTime;
    private boolean hasPrevious;
    private boolean hasNext;
    private long position;
    private boolean adult;
    private String imageUrl;
    private String programTitle;
    private long viewCount;
    private boolean tagSearching;
    private String description;

    /**
     * shareLink is null through this constructor.
     */
    public VideoItem(String url, int contentType) {
        this(url, contentType, null);
    }

    public VideoItem(String url, int contentType, String shareLink) {
        this.url = url;
        this.contentType = contentType;
        this.shareLink = shareLink;
        videoId = 0;
        subtitle = null;
        selected = false;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getUrl() {
        return url;
    }

    public int getContentType() {
        return contentType;
    }

    @Override
    public short getVideoType() {
        return videoType;
    }

    public void setVideoType(short videoType) {
        this.videoType = videoType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The title reported to trackers and to Cast is the subtitle field; setProgramTitle does not
     * change it.
     */
    @Override
    public String getTitle() {
        return subtitle;
    }

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public boolean hasPrevious() {
        // While tagSearching is set, both flags read false regardless of their stored values.
        return !tagSearching && hasPrevious;
    }

    public void setHasPrevious(boolean hasPrevious) {
        this.hasPrevious = hasPrevious;
    }

    public boolean hasNext() {
        return !tagSearching && hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    /**
     * Order matters. If either time is 0 or less the result is DEFAULT, even for videoType 2.
     * videoType 2 gives REPEAT without reading the clock. Otherwise the clock decides: with
     * startTime 1000 and endTime 2000, now 999 gives PREVIEW, 1000 through 2000 give LIVING, and
     * 2001 gives FINISH.
     */
    public PlaybackMode getPlaybackStatus() {
        if ((startTime <= 0) || (endTime <= 0)) {
            return PlaybackMode.DEFAULT;
        } else if (videoType == 2) {
            return PlaybackMode.REPEAT;
        }
        final long now = DateTimeHelper.nowMillis();
        if (now < startTime) {
            return PlaybackMode.PREVIEW;
        } else if (now > endTime) {
            return PlaybackMode.FINISH;
        } else {
            return PlaybackMode.LIVING;
        }
    }

    public long getViewCount() {
        return viewCount;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public VideoItem setViewCount(long viewCount) {
        this.viewCount = viewCount;
        return this;
    }

    public void setTagSearching(boolean tagSearching) {
        this.tagSearching = tagSearching;
    }

    @Override
    public long getId() {
        // Same value as getVideoId(), exposed under the tracker interface's name.
        return videoId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
