/*
 * Refresh-indicator contract shared by InvoiceView, MainPageView and TvWallView.
 */
package net.lantetix.phone.mvp.view;

public interface RefreshView {

    void setRefreshing(boolean isRefreshing);
}
