/*
 * Callback that receives an index whenever it changes.
 */
package net.lantetix.phone.widget.bar;

public interface IntCallback {

    void onIndexChanged(final int index);

}
