/*
 * Callback that displays a text message.
 */
package net.lantetix.phone.widget.bar;

public interface StringCallback {

    void showMessage(final String msg);

}
