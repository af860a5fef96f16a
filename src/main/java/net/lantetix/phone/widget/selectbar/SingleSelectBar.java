package net.lantetix.phone.widget.selectbar;

import android.view.View;

/**
 * A bar of buttons of which one is selected at a time. Hosts report the chosen button through
 * OnSelectListener.
 */
public class SingleSelectBar {

    public interface OnSelectListener {
        void onSelect(int index, View view);
    }
}
