/*
 * Notified with the RecyclerView view holder that was selected.
 */
package net.lantetix.phone.widget.swipe;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderListener {

    void onViewHolderSelected(RecyclerView.ViewHolder viewHolder);

}
