package net.lantetix.phone.modules;

import android.content.Context;
import android.view.View;

import net.lantetix.ETStarCN.R;

/**
 * Mask laid over adult content until the reader confirms the age: the positive button reports
 * onPositiveClick (the page then asks whether to keep reminding), the negative one onNegativeClick
 * (the page is left). The mask takes every touch, so the content under it cannot be used.
 */
public class AdultPage extends PageView {

    public interface AdultPageListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private AdultPageListener listener;

    public AdultPage(Context context) {
        super(context, R.layout.layout_adult_page);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (v.getId() == R.id.adult_positive_btn) {
                    listener.onPositiveClick();
                } else {
                    listener.onNegativeClick();
                }
            }
        };
        view.findViewById(R.id.adult_positive_btn).setOnClickListener(clickListener);
        view.findViewById(R.id.adult_negative_btn).setOnClickListener(clickListener);
    }

    public void setListener(AdultPageListener listener) {
        this.listener = listener;
    }
}
