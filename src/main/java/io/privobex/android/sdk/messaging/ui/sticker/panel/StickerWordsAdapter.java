/*
 * Shows each string of the words array as a centred single-line StickerWordTextView in a grid and
 * passes taps, with holder, view and adapter position, to a click listener. The words array, click
 * listener and text size are read when holders are created and bound; words must be non-null
 * before the RecyclerView asks for the item count.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.privobex.android.sdk.messaging.ui.sticker.panel.listener.OnItemClickListener;

import net.lantetix.ETStarCN.R;

class StickerWordsAdapter extends RecyclerView.Adapter<StickerWordsAdapter.WordsViewHolder> {
    private String[] words;
    private OnItemClickListener clickListener;
    private int textSize;

    @Override
    public WordsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(WordsViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(WordsViewHolder holder, int position) {
        final TextView textView = (TextView) holder.itemView;
        textView.setText(words[position]);
    }

    @Override
    public int getItemCount() {
        // A null words array makes this throw, so it must be set before the adapter is attached.
        return words.length;
    }

    public WordsViewHolder createHolder(ViewGroup parent, int viewType) {
        final StickerWordTextView textView = new StickerWordTextView(parent.getContext());
        GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        // Text size is applied once at creation, so a later textSize value only reaches holders
        // created afterwards.
        textView.setWordTextSize(textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setBackgroundResource(R.drawable.sticker_words_grid_button);
        textView.setHorizontallyScrolling(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
        // All words share one colour resolved from the resources at creation.
        final int color = ContextCompat.getColor(parent.getContext(), R.color.sticker_pic_tab_pager_sticker_words);
        textView.setTextColor(color);
        WordsViewHolder holder = new WordsViewHolder(textView, clickListener);
        return holder;
    }

    /**
     * Unlike the sticker grid holder, this holder tolerates a null listener by dropping the tap.
     */
    static class WordsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final OnItemClickListener listener;

        public WordsViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap is only delivered when a listener has been given.
            if (listener != null) {
                // getAdapterPosition may be -1 while the layout is changing, and the listener
                // receives that value unchanged.
                listener.onItemClick(this, view, getAdapterPosition());
            }
        }
    }
}
