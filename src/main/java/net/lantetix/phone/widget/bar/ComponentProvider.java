/*
 * Single access point for a screen's shared UI pieces, from the header tab bar and tab container
 * to the banner, progress, popups, bottom navigator and messages.
 */
package net.lantetix.phone.widget.bar;

public interface ComponentProvider {

    TabBar getHeader();

    TabContainer getTabContainer();

    SelectBarController getSelectBar();

    BannerController getBanner();

    StringCallback getMessageCallback();

    ProgressController getProgress();

    PopupManager getPopupManager();

    BottomNavigator getBottomNavigator();

    MessageView getMessageView();

}
