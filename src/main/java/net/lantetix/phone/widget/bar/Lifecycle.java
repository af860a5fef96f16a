/*
 * Hooks called on resume and on pause.
 */
package net.lantetix.phone.widget.bar;

public interface Lifecycle {

    void onResume();

    void onPause();

}
