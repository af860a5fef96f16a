/*
 * Builds the channel-subscription panel from a layout holding a RecyclerView and a mode button.
 * The list is a four-column grid where separator items fill a whole row and every other type takes
 * one cell. setAdapter wires the adapter to the list, to an ItemTouchHelper that drags items, and
 * to a callback that starts a drag from an item's child view. The mode button only reports the
 * requested mode to a listener; the shown mode changes when setEditMode is called, which updates
 * the button text and the adapter.
 */
package net.lantetix.phone.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mainpages.ChSubscriptionAdapter;
import net.lantetix.phone.mainpages.ChSubscriptionTouchCallback;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.DividerDecoration;
import net.lantetix.phone.widget.swipe.ViewHolderListener;

/**
 * Channel-subscription layout for displaying available channels list.
 */
public class ChSubscriptionView extends FrameLayout {

    /**
     * Current mode; a button click reports the opposite value to the listener.
     */
    private boolean editMode = true;
    private ChSubscriptionAdapter adapter;
    private RecyclerView recyclerView;
    private Button modeButton;
    private ModeChangeListener modeChangeListener;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Passed to the adapter as its child-click listener; it reads itemTouchHelper at click time,
     * so it uses the helper created by the latest setAdapter.
     */
    private ViewHolderListener dragCallback = new ViewHolderListener() {
        @Override
        public void onViewHolderSelected(RecyclerView.ViewHolder vh) {
            itemTouchHelper.startDrag(vh);
        }
    };

    public ChSubscriptionView(Context context) {
        super(context);
        initViews(context);
    }

    public ChSubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChSubscriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.ch_subscription, this);

        recyclerView = (RecyclerView) findViewById(R.id.ch_subscription_recyclerview);
        DividerDecoration dividerDecoration = new DividerDecoration();
        dividerDecoration.setVerticalDivider(context.getResources().getDimensionPixelSize(R.dimen.ch_subscription_item_divider_vertical));
        dividerDecoration.setHorizontalDivider(context.getResources().getDimensionPixelSize(R.dimen.ch_subscription_item_divider_horizontal));
        recyclerView.addItemDecoration(dividerDecoration);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Until an adapter is set, the lookup falls back to the unknown type, which takes
                // one cell.
                int itemType = DataAdapter.ItemType.ITEM_TYPE_UNKNOWN.ordinal();
                if (adapter != null) {
                    itemType = adapter.getItemViewType(position);
                }
                DataAdapter.ItemType item = DataAdapter.ItemType.fromValue(itemType);
                switch (item) {
                    // A separator spans all 4 columns so it sits on its own row.
                    case ITEM_TYPE_SEPARATOR:
                        return 4;
                    case ITEM_TYPE_CH_ONTOP:
                        return 1;
                    case ITEM_TYPE_CH_DISPLAYED:
                        return 1;
                    case ITEM_TYPE_CH_HIDDEN:
                        return 1;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        modeButton = (Button) findViewById(R.id.ch_subscription_mode_button);
        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeChangeListener != null) {
                    // editMode is left unchanged here; it only changes through setEditMode.
                    modeChangeListener.onModeChanged(!editMode);
                }
            }
        });
    }

    public void setAdapter(ChSubscriptionAdapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            // The icon is set on the adapter before it is attached to the list, so binding uses
            // the current preference.
            updateLiveIndicator();
            this.adapter.setOnItemChildClickListener(dragCallback);
            recyclerView.setAdapter(this.adapter);
            //set touch helper
            ChSubscriptionTouchCallback callback = new ChSubscriptionTouchCallback(this.adapter);
            // The previous helper is detached first; otherwise it would keep handling touch
            // gestures on the same list alongside the new one.
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // modeButton is set in initViews, so this works before an adapter exists; the adapter gets
        // the mode only if already set, and a later setAdapter does not pass the stored mode on.
        Context context = ViewUtils.getContext(this);
        if (editMode) {
            modeButton.setText(context.getResources().getString(R.string.ch_subscription_edit));
        } else {
            modeButton.setText(context.getResources().getString(R.string.ch_subscription_done));
        }

        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Refreshes the icon each time the panel is shown, so a preference changed while hidden is
        // picked up.
        if(visibility == View.VISIBLE && adapter != null){
            updateLiveIndicator();
        }
    }

    private void updateLiveIndicator(){
        // The preference is read on every call; a null icon is passed when highlighting is off.
        boolean isVideoLive = ProviderRegistry.INSTANCE.getPreference().getAppPreference().isHighlightVideoChannel();
        if (isVideoLive) {
            Drawable videoIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_indicator_live_ing);
            adapter.setVideoIcon(videoIcon);
        } else {
            adapter.setVideoIcon((Drawable) null);
        }
    }

    public void setModeChangeListener(ModeChangeListener modeChangeListener) {
        this.modeChangeListener = modeChangeListener;
    }

    /**
     * Listener notified when the mode button is clicked.
     */
    public interface ModeChangeListener {
        /**
         * @param editMode the mode to switch to
         */
        void onModeChanged(boolean editMode);
    }
}
