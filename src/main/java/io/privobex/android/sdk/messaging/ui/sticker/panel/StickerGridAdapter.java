/*
 * Shows one ImageView per sticker key, looking up each key's URL in a map and loading it with
 * Glide, with a default sticker drawable as placeholder and error image. The key list and map are
 * stored exactly as passed in, and the HistoryChangeListener returned by getListener turns
 * position insertions and removals into RecyclerView notifications, so each call must follow the
 * matching change to that list. Cell size depends on orientation: square cells of screen width
 * divided by the column count in portrait, full width with wrapped height in landscape. Taps pass
 * the holder, view and adapter position to the supplied click listener.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import io.privobex.android.sdk.base.internal.ApiFactory;
import io.privobex.android.sdk.messaging.ui.MessageViews;
import io.privobex.android.sdk.messaging.ui.sticker.panel.listener.HistoryChangeListener;
import io.privobex.android.sdk.messaging.ui.sticker.panel.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lantetix.ETStarCN.R;

class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerViewHolder> {
    private final int itemWidth;
    private final int itemHeight;
    private final int horizontalPadding;
    private final int verticalPadding;
    private Map<String, String> stickerMapping;
    private List<String> keys = new ArrayList<>();
    private final OnItemClickListener clickListener;
    /**
     * Negative positions are ignored, so a removal reported with the result of indexOf for a key
     * that was not in the list (-1) causes no notification.
     */
    private HistoryChangeListener listener = new HistoryChangeListener() {

        @Override
        public void onItemInserted(String key, int pos) {
            if (pos < 0) {
                return;
            }
            StickerGridAdapter.this.notifyItemInserted(pos);
        }

        @Override
        public void onItemRemoved(String key, int pos) {
            if (pos < 0) {
                return;
            }
            StickerGridAdapter.this.notifyItemRemoved(pos);
        }
    };

    public StickerGridAdapter(Context context, Map<String, String> data, List<String> keys, int padding, int cols, OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        // setData only assigns the references, so later changes to the caller's list or map are
        // what the adapter shows, as long as a matching notify call follows.
        setData(data, keys);
        final Resources resources = context.getResources();
        horizontalPadding = padding;
        verticalPadding = resources.getDimensionPixelOffset(R.dimen.sticker_pic_tabpager_grid_item_vertical_padding);

        int w, h;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = ViewGroup.LayoutParams.MATCH_PARENT;
            h = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Integer division, for example a 1080 px wide screen with 7 columns gives 154 px
            // square cells.
            w = h = MessageViews.getDisplayMetrics(context).widthPixels / cols;
        }
        itemWidth = w;
        itemHeight = h;
    }

    private void loadPlaceholderImage(ImageView imageView, String url, int drawableRes) {
        final Drawable placeholder = ContextCompat.getDrawable(imageView.getContext(), drawableRes);
        loadImage(imageView, url, placeholder, null);
    }

    @SuppressWarnings("unchecked")
    private void loadImage(ImageView view, String url, Drawable placeholder, RequestListener<Drawable> listener) {
        if (view == null) {
            return;
        }
        // The builder is created before the empty-URL check and goes unused on that path.
        RequestBuilder<Drawable> request = Glide.with(view.getContext()).asDrawable();
        // A null or empty URL clears any pending Glide load on this view, so a recycled view
        // cannot later receive an image from its previous binding, and then shows the placeholder
        // directly.
        if (TextUtils.isEmpty(url)) {
            Glide.with(view.getContext()).clear(view);
            if (placeholder != null) {
                view.setImageDrawable(placeholder);
            }
            return;
        }
        // Glide is given the value ApiFactory.createCacheKey returns for the URL, not the raw URL
        // string.
        request.load(ApiFactory.createCacheKey(url));
        if (placeholder != null) {
            // The same drawable serves as placeholder and error image, so a failed load leaves the
            // default sticker showing.
            request.apply(RequestOptions.placeholderOf(placeholder).error(placeholder));
        }
        request.listener(listener).into(view);
    }

    private void setData(Map<String, String> data, List<String> keys) {
        this.stickerMapping = data;
        this.keys = keys;
    }

    public HistoryChangeListener getListener() {
        return listener;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(StickerViewHolder holder, int position) {
        final ImageView imageView = (ImageView) holder.itemView;
        // A key missing from the map yields a null URL, which loadImage treats like an empty one
        // and shows only the placeholder.
        final String key = keys.get(position);
        final String url = stickerMapping.get(key);
        final int placeholder = R.drawable.sticker_default;
        loadPlaceholderImage(imageView, url, placeholder);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    /**
     * Out-of-range positions, such as the -1 that getAdapterPosition can report, return null
     * instead of throwing.
     */
    public String getKey(int position) {
        if (position >= 0 && position < keys.size()) {
            return keys.get(position);
        } else {
            return null;
        }
    }

    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
        final ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new GridLayoutManager.LayoutParams(itemWidth, itemHeight));
        final TypedValue value = new TypedValue();
        // Resolves the theme's selectableItemBackground so a touched cell shows the standard
        // pressed feedback.
        parent.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
        imageView.setBackgroundResource(value.resourceId);
        imageView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);
        StickerViewHolder holder = new StickerViewHolder(imageView, clickListener);
        return holder;
    }

    /**
     * The holder registers itself as its view's click handler and calls the listener without a
     * null check, so the adapter needs a non-null click listener before any cell is tapped.
     */
    static class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final OnItemClickListener listener;

        public StickerViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(this, view, getAdapterPosition());
        }
    }
}
