/*
 * Sets a tag, reports login state and applies a boolean search flag.
 */
package net.lantetix.phone.widget.bar;

public interface SettingsPanel {

    void setTag(final String tag);

    boolean isLoggedIn();

    boolean applyFlag(boolean hurrySearch);

}
