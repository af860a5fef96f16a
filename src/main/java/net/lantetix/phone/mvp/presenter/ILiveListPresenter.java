/*
 * Extends the list presenter for a live list. It adds a visible video id read from adapter items,
 * a tag filter setter, and adding or removing live reminders.
 */
package net.lantetix.phone.mvp.presenter;

import java.util.List;

import net.lantetix.phone.mainpages.live.LiveAdapter;
import net.lantetix.phone.mvp.data.bean.LiveReminderBean;

public interface ILiveListPresenter extends IListBasePresenter {
    /**
     * 接收UI顯示的影片ID
     */
    long getVisibleVideoId(List<LiveAdapter.LiveItem> liveItemList);

    /**
     * tagId
     */
    void setTagId(String tagId);

    /**
     * 新增直播通知提醒
     *
     * @param liveReminderBean 直播通知的 bean
     */
    void addLiveReminder(LiveReminderBean liveReminderBean);

    /**
     * 移除直播通知提醒
     *
     * @param liveReminderBean 直播通知的 bean
     */
    void removeLiveReminder(LiveReminderBean liveReminderBean);
}
