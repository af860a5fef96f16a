/*
 * Main page tabs, live lists with a wall colour, a collapsible reminder header, scroll-to-top and
 * an empty state, plus refresh control.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.mainpages.live.LiveAdapter;
import net.lantetix.phone.mvp.data.bean.LiveBean;
import net.lantetix.phone.mvp.data.bean.LiveReminderBean;

public interface MainPageView extends RefreshView {

    void showTabs(ArrayList<LiveAdapter.LiveItem> subchannels);

    void showLives(String channelTitle, List<LiveBean> liveBeans, String wallColor);

    /**
     * Carries the collapse state together with the reminder to show in the header.
     */
    void showHeader(boolean isCollapsed, LiveReminderBean liveReminderBean);

    void onScrollTop();

    void showEmpty();
}
