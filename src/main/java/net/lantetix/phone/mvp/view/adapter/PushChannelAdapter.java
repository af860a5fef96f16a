/*
 * Lists push channels as rows with a title and an on/off switch, reusing a generic settings row
 * layout with its subtitle and new-item hint hidden. Flipping a switch writes the new state into
 * the channel bean at the holder's current position. It also logs an analytics event whose action
 * says enable or disable and whose label joins the channel id and title.
 */
package net.lantetix.phone.mvp.view.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.PushChannelBean;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * Adapter to display push channel setting list
 */

public class PushChannelAdapter extends BaseImageAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChannelHolder(parent, viewType);
    }

    public PushChannelAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    /**
     * The viewType is not used, so every row uses the same settings layout.
     */
    public PushChannelViewHolder createChannelHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PushChannelViewHolder(inflater.inflate(R.layout.generic_settings_list_content, parent, false));
    }

    public class PushChannelViewHolder extends DataAdapter.BaseViewHolder<PushChannelBean> {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView newHintView;
        private Switch channelSwitch;

        /**
         * Row views are configured once here; bindData only changes the title and the switch
         * state.
         */
        public PushChannelViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            subtitleView.setVisibility(View.GONE);
            newHintView = (ImageView) view.findViewById(R.id.new_hint);
            newHintView.setVisibility(View.GONE);

            channelSwitch = (Switch) view.findViewById(R.id.switch_btn);
            channelSwitch.setVisibility(View.VISIBLE);
            // Registered once per holder. It also fires when bindData calls setChecked.
            channelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    PushChannelBean channel = (PushChannelBean) PushChannelAdapter.this.getItem(getAdapterPosition());
                    // The comparison with isEnabled stops bindData's own setChecked from counting
                    // as a user change. When bind sets the switch to the bean's current value,
                    // checked equals isEnabled, so nothing is written or logged. A null item is
                    // skipped as well.
                    if (channel != null && channel.isEnabled() != checked) {
                        channel.setEnabled(checked);

                        String action;
                        Resources resources = compoundButton.getResources();
                        if (checked) {
                            action = resources.getString(R.string.ga_enable_push_channel);
                        } else {
                            action = resources.getString(R.string.ga_disable_push_channel);
                        }
                        // For example, a channel with id 7 and title Sports gives the label
                        // 7/Sports.
                        String label = String.format("%s/%s", channel.getId(), channel.getTitle());
                        Analytics2.logParams(new HitBuilders.EventBuilder()
                                .setCategory("android")
                                .setAction(action)
                                .setLabel(label)
                                .build()
                        );
                    }
                }
            });
        }

        @Override
        public void bindData(PushChannelBean channel) {
            titleView.setText(channel.getTitle());
            channelSwitch.setChecked(channel.isEnabled());
        }
    }
}
