/*
 * Declares one no-argument callback, toggleControls, for implementers.
 */
package net.lantetix.phone.widget.bar;

public interface ControlsToggle {

    void toggleControls();

}
