/*
 * Limits drag-and-drop in the tab settings list. Only displayed rows can be picked up, by long
 * press, and they can be dropped only over other displayed rows, so top, separator and hidden rows
 * stay in place. The ItemSwapper passed in, such as ChSubscriptionAdapter, is handed to
 * SwapTouchCallback.
 */
package net.lantetix.phone.mainpages;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.swipe.ItemSwapper;
import net.lantetix.phone.widget.swipe.SwapTouchCallback;

public class ChSubscriptionTouchCallback extends SwapTouchCallback {

    public ChSubscriptionTouchCallback(ItemSwapper itemSwapper) {
        super(itemSwapper);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        int targetViewType = target.getItemViewType();
        return targetViewType == DataAdapter.ItemType.ITEM_TYPE_CH_DISPLAYED.ordinal();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Swipe flags stay 0, so no row can be swiped even though swiping is enabled. Displayed
        // rows may drag in any direction; other rows cannot drag at all.
        int dragFlags = 0;
        int swipeFlags = 0;
        int viewType = viewHolder.getItemViewType();
        if (viewType == DataAdapter.ItemType.ITEM_TYPE_CH_DISPLAYED.ordinal()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // DO nothing
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
