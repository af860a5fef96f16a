// Stand-in for the HTC BlinkFeed plugin SDK, which no registry serves: only the members the app calls; outside HTC Sense nothing loads the plugin.
package com.htc.blinkfeed.provider;

import android.accounts.Account;

import com.htc.blinkfeed.data.Timeline;

public interface TimelineProvider<T> {
    boolean getIsClearTimeline();

    Timeline getTimeline(Account account, String storyName, T position);

    void setOfflineOption(int option);
}
