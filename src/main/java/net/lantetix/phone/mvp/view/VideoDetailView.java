/*
 * Video detail page on top of BaseView: the video and its subcategory, counts, player status,
 * playlist indexes, favourite, like and share flags, related videos, preview and error dialog.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;

public interface VideoDetailView extends BaseView{

    void showVideo(VideoBean video);

    void showSubcategory(SubcategoryBean subcategory);

    void showTitle(String title);

    void showCount(int hitCount);

    /**
     * The player event is passed together with a free-text message.
     */
    void showStatus(PlayerEventCodes.PlayerEvent playerEvent, String message);

    void onFavorite();

    void showVideos(ArrayList<VideoBean> videos);

    /**
     * Passes playlist positions as integers, separate from the video list given to showVideos.
     */
    void showIndexes(List<Integer> playlistIndexes);

    void onShare();

    /**
     * Carries the main URL, a preroll URL and whether next and previous items exist, all in one
     * call.
     */
    void showVideoDetail(VideoBean video, String videoUrl, String prerollUrl, boolean hasNext, boolean hasPrevious);

    void onPlaybackStarted();

    void setFavorite(boolean isFavorite);

    void setLoading(boolean loading);

    void setLiked(boolean flag);

    void setShared(boolean flag);

    void showPageIndex(int index);

    void showVideoWithTitle(VideoBean video, String subcategoryTitle);

    void showEmptyDetail();

    /**
     * The two flags let the dialog decide whether to offer the next video and whether the video is
     * unavailable.
     */
    void showErrorDialog(boolean canPlayNext, boolean unavailable);

    void showRelatedVideos(VideoBean video, ArrayList<VideoBean> videosRelated);

    void showVideoPreview(VideoBean video);

    void clearVideo();

}
