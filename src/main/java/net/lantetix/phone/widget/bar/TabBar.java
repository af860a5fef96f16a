/*
 * Controls a header tab: its title, icon, text colour, badge count and visibility, its enabled,
 * clickable and selected flags, and a selected index that can be set and read back.
 */
package net.lantetix.phone.widget.bar;

import android.graphics.drawable.Drawable;

public interface TabBar {

    void setSelectedIndex(int index);

    void setIcon(final Drawable drawable);

    void setTitle(final CharSequence title);

    void setVisible(final boolean visible);

    void reset();

    void setBadgeCount(final int count);

    void setEnabled(boolean enabled);

    void setTextColor(final int color);

    void setSelected(final boolean selected);

    void setClickable(boolean clickable);

    int getSelectedIndex();

}
