/*
 * Shows videos, marks selected ids or hides the list.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.mvp.data.bean.VideoBean;

public interface VideoListView {



    void showSelectedIds(ArrayList<Long> newsIds);

    void showVideos(List<VideoBean> videoList);

    void hideVideos();
}
