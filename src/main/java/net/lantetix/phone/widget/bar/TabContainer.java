/*
 * Shows, hides and refreshes a tabbed area bound to a ViewPager. It can also select a page, toggle
 * a refreshing state and switch between the list kinds in ListType.
 */
package net.lantetix.phone.widget.bar;

import android.support.v4.view.ViewPager;

public interface TabContainer {

    enum ListType {
        NEWS_LIST,
        VIDEO_LIST,
        VOICE_LIST,
        INVOICE
    }

    void show();

    void hide();

    void refresh();

    void setCurrentPage(final int page);

    void setViewPager(final ViewPager viewPager);

    void setListType(final ListType listType);
    
    void setRefreshing(boolean refreshing);

}
