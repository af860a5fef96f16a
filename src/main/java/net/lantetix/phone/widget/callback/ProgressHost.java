package net.lantetix.phone.widget.callback;

import android.content.DialogInterface;

/**
 * A host that shows a progress indicator while its pages wait.
 */
public interface ProgressHost {

    void setProgressCancelListener(DialogInterface.OnCancelListener onCancelListener);

    void showProgress();

    void hideProgress();

}
