/*
 * Single hook invoked to refresh content on demand.
 */
package net.lantetix.phone.widget.bar;

public interface Refreshable {

    void onRefresh();

}
