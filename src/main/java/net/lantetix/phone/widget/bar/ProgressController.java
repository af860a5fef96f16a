/*
 * Sets a progress control's display flags: active and fullscreen together, then muted, locked,
 * hidden, collapsed and menu visibility.
 */
package net.lantetix.phone.widget.bar;

public interface ProgressController {

    void setState(boolean active, boolean fullscreen);

    void setMuted(boolean muted);

    void setLocked(boolean locked);

    void setHidden(boolean hidden);

    void setCollapsed(boolean collapsed);

    void setMenuVisible(boolean visible);

}
