/*
 * Reports a list item click with its view holder, clicked view and position.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemClickListener {
    void onItemClick(RecyclerView.ViewHolder vh, View view, int position);
}
