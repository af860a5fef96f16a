package net.lantetix.phone.video.modules;

import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.mvp.presenter.VideoPlayerView.PlaybackMode;

/**
 * 影片資料
 */
public class VideoItem implements PlayerPvTracker.VideoItem {

    private final String url;
    private final String cover;
    /**
     * VideoModule passes this to ExoVideoPlayer.createMediaSource as the source type flag.
     */
    private final int index;
    private long videoId;
    private String subtitle;
    private boolean selected;
    private short videoType;
    private long startTime;
    private long endTime;
    private boolean previewEnabled;
    private boolean finishEnabled;
    private long position;
    private boolean liveEnabled;
    private String imageUrl;
    private String shareUrl;
    private long viewCount;
    private boolean ended;
    private String description;

    public VideoItem(String url, int index) {
        this(url, index, null);
    }

    public VideoItem(String url, int index, String cover) {
        this.url = url;
        this.index = index;
        this.cover = cover;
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

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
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

    @Override
    public String getTitle() {
        // The subtitle doubles as the title, e.g. in the cast metadata.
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

    public boolean isPreviewEnabled() {
        // Once ended is set, both flags read false regardless of their stored values.
        return !ended && previewEnabled;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public boolean isFinishEnabled() {
        return !ended && finishEnabled;
    }

    public void setFinishEnabled(boolean finishEnabled) {
        this.finishEnabled = finishEnabled;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setLiveEnabled(boolean liveEnabled) {
        this.liveEnabled = liveEnabled;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public PlaybackMode getPlaybackStatus() {
        // Order matters. A missing start or end (≤ 0) gives DEFAULT before the type is checked,
        // and type 2 gives REPEAT without reading the clock. Otherwise both bounds count as
        // LIVING: with start 1000 and end 2000, now 2000 gives LIVING and now 2001 gives FINISH.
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
     * Returns this so calls can be chained.
     */
    public VideoItem setViewCount(long viewCount) {
        this.viewCount = viewCount;
        return this;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    @Override
    public long getId() {
        // Same value as getVideoId().
        return videoId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
