/*
 * Callback that receives the index that was selected.
 */
package net.lantetix.phone.widget.bar;

public interface IndexListener {

    void onIndexSelected(final int index);

}
