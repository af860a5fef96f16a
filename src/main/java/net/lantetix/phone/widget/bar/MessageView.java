/*
 * Shows or hides an error state, optionally with a specific message.
 */
package net.lantetix.phone.widget.bar;

public interface MessageView {

    void showError();

    void hideError();

    void showErrorMessage(String message);

}
