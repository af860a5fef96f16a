package net.lantetix.phone.widget.toolbar;

import android.support.v7.widget.Toolbar;

/**
 * An activity that owns a toolbar. getToolbar returns null while it has none.
 */
public interface ToolbarOwner {

    Toolbar getToolbar();

}
