package net.lantetix.phone.widget.interfaces;

import android.view.View;

/**
 * An activity with a save button that a page drives.
 */
public interface ISaveActionListener {

    void setOnSaveClickListener(View.OnClickListener listener);

    void setSaveButtonVisibility(int visibility);

}
