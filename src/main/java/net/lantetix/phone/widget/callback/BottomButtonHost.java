package net.lantetix.phone.widget.callback;

import android.view.View;

/**
 * A host with one button along its bottom edge that its pages control.
 */
public interface BottomButtonHost {

    void setBottomButtonEnabled(boolean isEnabled);

    void setBottomButtonClickListener(View.OnClickListener listener);

    void setBottomButtonVisibility(int visibility);

}
