/*
 * Two-state control that reports whether it is checked, toggles, and can be set active.
 */
package net.lantetix.phone.widget.bar;

public interface Toggleable {

    boolean isChecked();

    void setActive(boolean active);

    void toggle();

}
