/*
 * Drives a selection bar: it supplies the labels, selects one index or a from-to range, expands or
 * collapses, and reports selections to a SingleSelectBar listener.
 */
package net.lantetix.phone.widget.bar;

import java.util.List;

import net.lantetix.phone.widget.selectbar.SingleSelectBar;

public interface SelectBarController {

    void setItems(final List<CharSequence> items);

    void setSelected(int index);

    void setSelectedRange(int from, int to);

    void setExpanded(boolean expanded);

    void setOnSelectListener(final SingleSelectBar.OnSelectListener listener);

}
