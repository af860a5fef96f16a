/*
 * Shows news items, marks read ids or hides the list.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;

import net.lantetix.phone.mvp.data.bean.NewsItemBean;

public interface NewsListView2 {

    void showNews(ArrayList<NewsItemBean> newses);

    void markRead(ArrayList<Long> newsIds);

    void hideNews();
}
