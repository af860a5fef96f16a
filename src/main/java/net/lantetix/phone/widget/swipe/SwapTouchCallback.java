/*
 * Passes ItemTouchHelper drag moves to an ItemSwapper and lets draggable holders reset their state
 * when a drag or swipe begins. Subclasses still supply the movement flags and swipe handling that
 * ItemTouchHelper.Callback leaves abstract.
 */
package net.lantetix.phone.widget.swipe;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public abstract class SwapTouchCallback extends ItemTouchHelper.Callback {

    private ItemSwapper swapper;

    public SwapTouchCallback(final ItemSwapper swapper) {
        this.swapper = swapper;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
        // A null swapper or holder refuses the move. Otherwise the swapper's answer, given both
        // adapter positions, tells ItemTouchHelper whether the item moved.
        return swapper != null && fromViewHolder != null && toViewHolder != null &&
                swapper.swap(fromViewHolder.getAdapterPosition(), toViewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DraggableViewHolder) {
            ((DraggableViewHolder) viewHolder).onStateReset();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

}
