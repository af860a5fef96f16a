/*
 * Lets a screen be told that a single action has finished.
 */
package net.lantetix.phone.mvp.view;

public interface ActionView {

    void onActionDone();
}
