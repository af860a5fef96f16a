/*
 * Drives a bottom navigation bar built on AHBottomNavigation. Items are added by id and title,
 * optionally with a badge, or replaced all at once with a list of library items. Each item can be
 * enabled or disabled, the bar can be refreshed or cleared, and tab selections go to the library's
 * listener.
 */
package net.lantetix.phone.widget.bar;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.ArrayList;

public interface BottomNavigator {

    void clearItems();

    void addItem(final int itemId, final String title);

    void addItemWithBadge(final int itemId, final String title, final String badge);

    void setItemEnabled(final int itemId, final boolean enabled);

    void setOnTabSelectedListener(final AHBottomNavigation.OnTabSelectedListener listener);

    void setItems(final ArrayList<AHBottomNavigationItem> items);

    void refresh();

    boolean isEmpty();

}
