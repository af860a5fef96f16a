/*
 * Page lifecycle, counts, messages, warnings and toasts that several view contracts inherit.
 */
package net.lantetix.phone.mvp.view;

/**
 * base view interface
 */
public interface BaseView {

    void onPageEnd();

    void onPageStart();

    void setCount(int count);

    void showMessage(String message);

    /**
     * Unlike the other members, it returns a value to the caller.
     */
    boolean checkState(boolean isChecked);

    void showWarning(String message);

    void showToast(String stringE);
}
