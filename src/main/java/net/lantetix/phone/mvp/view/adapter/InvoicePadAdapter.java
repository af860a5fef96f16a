/*
 * Supplies the eleven keys of an invoice number keypad to a RecyclerView: digits 1 to 9, then 0,
 * then a clear key stored as -1. Each holder styles its button background once, at creation, from
 * the mode passed to the constructor. bindDigit sets the label and text size for each key. Taps go
 * to the listener given to setClickListener along with the adapter position, and the caller maps
 * that position back to a key through getDigit.
 */
package net.lantetix.phone.mvp.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * {@link android.support.v7.widget.RecyclerView.Adapter} implementation for the numeric keypad of
 * invoice input
 */

public class InvoicePadAdapter extends RecyclerView.Adapter<InvoicePadAdapter.DigitViewHolder> {
    /**
     * The order is the keypad layout: position 0 is digit 1, position 9 is digit 0, and position
     * 10 is the clear key marked by -1.
     */
    private List<Integer> digits = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 0, -1);
    private DataAdapter.OnItemClickListener clickListener;
    /**
     * The value 1 selects the second background color set; any other value selects the first.
     */
    private int mode;

    @Override
    public DigitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDigitHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DigitViewHolder holder, int position) {
        bindDigitHolder(holder, position);
    }

    public InvoicePadAdapter(int mode) {
        this.mode = mode;
    }

    /**
     * Out-of-range positions return -1, the same value as the clear key, so a position such as -1
     * or 11 reads as clear. For example, position 9 returns 0 and position 10 returns -1.
     */
    public Integer getDigit(int position) {
        if (position < 0 || position >= digits.size()) {
            return -1;
        }
        return digits.get(position);
    }

    public DigitViewHolder createDigitHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_invoice_pad, parent, false);

        return new DigitViewHolder(itemView);
    }

    public void bindDigitHolder(DigitViewHolder holder, int position) {
        holder.bindDigit(digits.get(position));
    }

    @Override
    public int getItemCount() {
        return digits.size();
    }

    public void setClickListener(DataAdapter.OnItemClickListener listener) {
        clickListener = listener;
    }

    class DigitViewHolder extends RecyclerView.ViewHolder {
        Button digitButton;

        public DigitViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();
            digitButton = (Button) itemView.findViewById(R.id.invoice_pad_digit);

            int bgColor;
            int alphaBgColor;
            // Colors are resolved per holder from the enclosing adapter's mode, so every key on
            // one pad shares the same set.
            if (mode == 1) {
                bgColor = ContextCompat.getColor(context, R.color.invoice_pad_background2);
                alphaBgColor = ContextCompat.getColor(context, R.color.invoice_pad_alpha_background2);
            } else {
                bgColor = ContextCompat.getColor(context, R.color.invoice_pad_background1);
                alphaBgColor = ContextCompat.getColor(context, R.color.invoice_pad_alpha_background1);
            }
            // On Lollipop and later, a ripple in colorFlatButtonLight is drawn over the plain
            // background; earlier versions switch to the alpha color while the button is pressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ColorStateList colorStateList = new ColorStateList(
                        new int[][] {
                                new int[0],
                        },
                        new int[] {
                                ContextCompat.getColor(context, R.color.colorFlatButtonLight),
                        }
                );
                RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, new ColorDrawable(bgColor), null);
                digitButton.setBackground(rippleDrawable);
            } else {
                StateListDrawable stateListDrawable = new StateListDrawable();
                // The pressed state is added before the empty state set because a
                // StateListDrawable uses the first entry that matches, and the empty set matches
                // every state.
                stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(alphaBgColor));
                stateListDrawable.addState(new int[0], new ColorDrawable(bgColor));
                digitButton.setBackground(stateListDrawable);
            }
        }

        public void bindDigit(Integer digit) {
            // -1 marks the clear key, which gets the localized clear label and the clear text size
            // instead of a digit at the large size.
            if (digit == -1) {
                // clear
                digitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources()
                        .getDimensionPixelSize(R.dimen.invoice_clear_text));
                digitButton.setText(ProviderRegistry.INSTANCE.getStringRes()
                        .getString(R.string.invoice_pad_clear));
            } else {
                digitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources()
                        .getDimensionPixelSize(R.dimen.invoice_large_text));
                digitButton.setText(String.valueOf(digit));
            }

            // The listener is replaced on each bind and reads the position at click time, so a
            // recycled button reports the key it now shows. Nothing happens while no listener is
            // set.
            digitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
