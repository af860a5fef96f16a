/*
 * Tracks adapter data changes so the empty view's visibility always follows the current item
 * count. The observer is moved from the old adapter to the new one when the adapter changes. Every
 * insert, remove or change notification, and any full refresh, triggers updateEmptyView. Both
 * setEmptyView and a non-null setAdapter also recompute visibility at once, so the calls can come
 * in either order.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows emptyView while the adapter is absent or its getItemCount() is not positive, and
 * hides it otherwise.
 */
class EmptyViewRecyclerView extends RecyclerView {

    private View emptyView;

    public EmptyViewRecyclerView(Context context) {
        super(context);
    }

    public EmptyViewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyViewRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(final View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter newAdapter) {
        // Unregisters from the previous adapter before replacing it; otherwise the old adapter
        // would keep toggling the empty view after it was swapped out.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(newAdapter);
        // When the new adapter is null, visibility is not recomputed here, so the empty view keeps
        // its last state until updateEmptyView is called.
        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(observer);
            updateEmptyView();
        }
    }

    RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount, final Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(final int fromPosition, final int toPosition) {
            super.onItemRangeRemoved(fromPosition, toPosition);
            updateEmptyView();
        }
    };

    /**
     * Public so owners can force a recheck, for example after changing the data without sending
     * adapter notifications.
     */
    public void updateEmptyView() {
        if (emptyView == null) {
            return;
        }

        final RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            // GONE rather than INVISIBLE, so the hidden empty view takes no layout space.
            emptyView.setVisibility(GONE);

        } else {
            emptyView.setVisibility(VISIBLE);

        }
    }
}
