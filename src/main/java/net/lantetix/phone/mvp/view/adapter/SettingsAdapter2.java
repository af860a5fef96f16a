/*
 * Feeds a RecyclerView settings list built from SettingItemBean rows in three layouts: switch
 * rows, separator rows and a member row with avatar and name. Each row's view type comes from the
 * bean's item type, and its stable id comes from its title resource id, which findItemById also
 * searches by. All holders report clicks and switch changes to one shared itemEventListener. A
 * toggle that differs from the stored preference is written back and then reported to the
 * inherited onItemClickListener as a click. Rows in the push group derive their checked and
 * enabled state from push registration, the default notification channel and the app's push
 * preference, and attached rows report their adapter position to the optional AttachListener.
 */
package net.lantetix.phone.mvp.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.PushRegistrar;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.SettingItemBean;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.NotificationUtils;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.widget.AnimatedImageViewTarget;
import net.lantetix.phone.widget.CircleImageView;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * Provides settings items.
 */
public class SettingsAdapter2 extends BaseImageAdapter<SettingItemBean, DataAdapter.BaseViewHolder<SettingItemBean>> {

    /**
     * Preference store read and written by switch rows. Both providers come from the registry at
     * construction.
     */
    private IEtPreference settingsProvider;
    /**
     * Checked again when an avatar image arrives, so a load that finishes after logout shows no
     * avatar.
     */
    private IEtMemberX loginProvider;

    /**
     * Optional; null means attach events are not reported.
     */
    private SettingsAdapter2.AttachListener itemAttachedListener;

    public SettingsAdapter2(ImageLoader imageLoader) {
        super(imageLoader);
        settingsProvider = ProviderRegistry.INSTANCE.getPreference();
        loginProvider = ProviderRegistry.INSTANCE.getMemberX();
    }

    /**
     * A missing bean maps to the unknown item type ordinal, which matches none of the layouts in
     * createItemViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        SettingItemBean item = getItem(position);
        return item != null ? item.getItemType() : DataAdapter.ItemType.ITEM_TYPE_UNKNOWN.ordinal();
    }

    /**
     * The title resource id doubles as the row id, and findItemById uses the same key. A missing
     * bean gives 0.
     */
    @Override
    public long getItemId(int position) {
        SettingItemBean item = getItem(position);
        return item != null ? item.getTitleResId() : 0;
    }

    /**
     * The position argument is the view type passed from onCreateViewHolder, matched against item
     * type ordinals. Each layout gets its own holder, and all of them share itemEventListener.
     */
    public DataAdapter.BaseViewHolder<SettingItemBean> createItemViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (position == DataAdapter.ItemType.ITEM_TYPE_CONTENT.ordinal()) {
            View view = inflater.inflate(R.layout.generic_settings_list_content, parent, false);
            return new SettingsAdapter2.SwitchItemViewHolder(settingsProvider, view, itemEventListener);
        }
        if (position == DataAdapter.ItemType.ITEM_TYPE_SEPARATOR.ordinal()) {
            View view = inflater.inflate(R.layout.generic_settings_list_separator, parent, false);
            return new SettingsAdapter2.SeparatorViewHolder(view, itemEventListener);
        }
        if (position == DataAdapter.ItemType.ITEM_TYPE_MEMBER.ordinal()) {
            View view = inflater.inflate(R.layout.generic_settings_list_member, parent, false);
            return new AvatarItemViewHolder(view, itemEventListener);
        }
        return null;
    }
    /**
     * Linear scan that returns the first bean whose title resource id equals id, so with duplicate
     * ids the later beans are never found. Returns null when the list is unset or nothing matches.
     */
    public SettingItemBean findItemById(long id) {
        if (items == null) {
            return null;
        }
        for (SettingItemBean item : items) {
            if (item.getTitleResId() != id) {
                continue;
            }
            return item;
        }
        return null;
    }

    /**
     * getAdapterPosition may be RecyclerView.NO_POSITION while adapter updates are pending, and
     * the listener receives that value as is.
     */
    public void onViewAttached(DataAdapter.BaseViewHolder<SettingItemBean> holder) {
        // Base handling runs before the listener gets the holder's adapter position.
        super.onViewAttachedToWindow(holder);
        if (itemAttachedListener != null) {
            itemAttachedListener.onItemAttached(holder.getAdapterPosition());
        }
    }

    /**
     * The listener stored here is invoked from onViewAttached.
     */
    public void setOnItemAttachedListener(AttachListener listener) {
        // A later call replaces the listener, and passing null stops attach reports.
        itemAttachedListener = listener;
    }



    /**
     * Row whose only content is an optional title. Clicks are forwarded with the adapter position,
     * and long clicks are not consumed.
     */
    private static class SeparatorViewHolder extends DataAdapter.BaseViewHolder<SettingItemBean> {

        public final TextView titleView;

        private ItemEventListener clickListener;

        public SeparatorViewHolder(View view, ItemEventListener listener) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            clickListener = listener;
        }

        @Override
        public void bindData(SettingItemBean item) {
            // A zero title id leaves the view as it was. After onRecycled that means hidden, so
            // untitled separators show no stale text.
            if (titleView != null && item.getTitleResId() != 0) {
                titleView.setText(item.getTitleResId());
                titleView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRecycled() {
            if (titleView != null) {
                titleView.setText(null);
                titleView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
    /**
     * Row with a title, an optional subtitle, an optional switch bound to a boolean preference,
     * and a hint image. The whole row is dimmed and disabled when the bean is not enabled.
     */
    public static class SwitchItemViewHolder extends DataAdapter.BaseViewHolder<SettingItemBean> {

        public final TextView titleView;
        private final TextView subtitleView;
        public final Switch toggle;
        private final ImageView newHintView;

        private final float enabledAlpha = 1.0f;
        private final float disabledAlpha = 0.5f;

        private IEtPreference provider;
        /**
         * True only while bindData sets the switch, so the change listener ignores that
         * programmatic change.
         */
        private boolean binding;
        private ItemEventListener clickListener;

        public SwitchItemViewHolder(IEtPreference preferenceProvider, View view, ItemEventListener listener) {
            super(view);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            toggle = (Switch) itemView.findViewById(R.id.switch_btn);
            newHintView = (ImageView) itemView.findViewById(R.id.new_hint);
            clickListener = listener;
            provider = preferenceProvider;
            // setChecked in bind is ignored by this listener. onItemToggled drops the event when
            // the value equals the stored preference.
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (clickListener != null && !binding) {
                        clickListener.onItemToggled((Switch) buttonView, isChecked, getAdapterPosition());
                    }
                }
            });
        }

        /**
         * For push-group rows, the bean's enabled flag is rewritten on every bind. Example:
         * registered, channel disabled and push preference on give notificationEnabled false. The
         * UI_PUSH_NOTIFICATION row then stays enabled, since it needs only registration, but its
         * switch shows unchecked, and every other push row is disabled.
         */
        @Override
        public void bindData(SettingItemBean item) {
            if (titleView != null) {
                titleView.setText(item.getTitleResId());
            }
            if (subtitleView != null) {
                if (TextUtils.isEmpty(item.getSubtitle())) {
                    subtitleView.setVisibility(View.GONE);
                }
                else {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(item.getSubtitle());
                }
            }
            if (toggle != null) {
                boolean notificationEnabled = false;

                if (item.getGroupType() == SettingItemBean.GroupType.PUSH) {
                    boolean isRegistered = PushRegistrar.isRegistered();
                    Context context = ViewUtils.getContext(itemView);
                    boolean isChannelEnabled = NotificationUtils.INSTANCE.isChannelEnabled(context, context.getString(R.string.notification_channel_id_default));
                    // Non-short-circuit &, so the preference is read even when registration or the
                    // channel check has already failed.
                    notificationEnabled = isRegistered & isChannelEnabled & provider.getAppPreference().isPushUiNotification();
                    if ("UI_PUSH_NOTIFICATION".equals(item.getSwitchPrefKey())) {
                        item.setItemEnabled(isRegistered);
                    }
                    else {
                        item.setItemEnabled(notificationEnabled);
                    }
                }

                // A bean with no preference key shows no switch, but its enabled state is still
                // applied to the row below.
                if (TextUtils.isEmpty(item.getSwitchPrefKey())) {
                    toggle.setVisibility(View.GONE);
                }
                else {
                    boolean isChecked = provider.getAppPreference().getPreference().getBoolean(item.getSwitchPrefKey(), item.getSwitchPrefDefValue());
                    if (item.getGroupType() == SettingItemBean.GroupType.PUSH) {
                        // A push row stored as on can appear off when notifications are not fully
                        // enabled; the stored value itself is not changed here.
                        isChecked &= notificationEnabled;
                    }
                    toggle.setVisibility(View.VISIBLE);
                    binding = true;
                    toggle.setChecked(isChecked);
                    binding = false;
                    // The switch follows the bean's enabled flag, which for push rows was just
                    // recomputed.
                    toggle.setEnabled(item.getItemEnabled());
                }

                setItemEnabled(item.getItemEnabled());

            }
            if (newHintView != null) {
                if (item.getDisplayNewHint()) {
                    newHintView.setVisibility(View.VISIBLE);
                }
                else {
                    newHintView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Only the texts and the hint are reset here. The switch state and row alpha are
         * reassigned by bindData whenever the switch view exists.
         */
        @Override
        public void onRecycled() {
            if (titleView != null) {
                titleView.setText(null);
            }
            if (subtitleView != null) {
                subtitleView.setText(null);
            }
            if (newHintView != null) {
                newHintView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

        /**
         * Disabled rows are drawn at half opacity and enabled ones at full opacity.
         */
        public void setItemEnabled(boolean enabled) {
            itemView.setEnabled(enabled);
            if (enabled) {
                itemView.setAlpha(enabledAlpha);
            }
            else {
                itemView.setAlpha(disabledAlpha);
            }
        }

    }



    /**
     * Shared by every holder the adapter creates. Both callbacks end at the inherited
     * onItemClickListener, so toggles reach the same handler as taps.
     */
    private ItemEventListener itemEventListener = new ItemEventListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position);
            }
        }

        @Override
        public void onItemToggled(Switch view, boolean isChecked, int position) {
            // A position with no bean drops the event.
            SettingItemBean item = getItem(position);
            if (item == null) {
                return;
            }

            boolean currentValue = settingsProvider.getAppPreference().getPreference().getBoolean(item.getSwitchPrefKey(), item.getSwitchPrefDefValue());
            // Equal values mean the switch already matches storage, so nothing is written or
            // reported. Example: the stored value is false and the user turns the switch on; true
            // differs, so true is stored and the click listener is called with the switch view.
            if (isChecked == currentValue) {
                return;
            }

            settingsProvider.getAppPreference().getPreference().putBoolean(item.getSwitchPrefKey(), isChecked);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position);
            }
        }
    };


    /**
     * Non-static, so the avatar target can check loginProvider and the holder can reach the
     * adapter's getImageLoader.
     */
    private class AvatarItemViewHolder extends DataAdapter.BaseViewHolder<SettingItemBean> {

        public final CircleImageView avatarView;
        public final TextView primaryText;
        public final TextView secondaryText;

        private ItemEventListener clickListener;

        /**
         * Target from the most recent loadAvatar call, cleared through the image loader when the
         * holder is recycled.
         */
        private AnimatedImageViewTarget<ImageView, Drawable> avatarTarget;

        public AvatarItemViewHolder(View view, ItemEventListener listener) {
            super(view);

            clickListener = listener;

            avatarView = (CircleImageView) view.findViewById(R.id.avatar);
            avatarView.drawDefaultAvatar();
            primaryText = (TextView) view.findViewById(R.id.primary_text);
            secondaryText = (TextView) view.findViewById(R.id.secondary_text);
        }


        @Override
        public void bindData(SettingItemBean item) {
            // Logged-in beans show the nickname and, when the URL is non-empty, the loaded avatar.
            // Logged-out beans clear the avatar and show the login text in the secondary line
            // instead.
            if (item.isLogin()) {
                // logged in
                String avatarUrl = item.getAvatarUrl();
                if (TextUtils.isEmpty(avatarUrl)) {
                    avatarView.setImageDrawable(null);
                }
                else {
                    loadAvatar(avatarView, avatarUrl);
                }
                primaryText.setVisibility(View.VISIBLE);
                primaryText.setText(item.getNickname());
                secondaryText.setVisibility(View.GONE);
            }
            else {
                // logged out
                avatarView.setImageDrawable(null);
                primaryText.setVisibility(View.GONE);
                secondaryText.setVisibility(View.VISIBLE);
                secondaryText.setText(R.string.generic_settings_login);
            }
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            getImageLoader().clear(avatarTarget);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        /**
         * Each call builds a new target, replacing the one that onRecycled will clear. The login
         * state is read again when the image arrives, so a logout between request and delivery
         * leaves the avatar empty.
         */
        private void loadAvatar(CircleImageView imageView, String url) {
            avatarTarget = new AnimatedImageViewTarget<ImageView, Drawable>(imageView) {
                @Override
                public void setResource(Drawable resource) {
                    setAvatarDrawable(resource);
                }

                public void setAvatarDrawable(Drawable drawable) {
                    if (loginProvider.isLoggedIn()) {
                        view.setImageDrawable(drawable);
                    }
                    else {
                        view.setImageDrawable(null);
                    }
                }
            };

            // The avatar is decoded at the circle's pixel size in both dimensions, with disk
            // caching off and memory caching left on.
            int avatarDimen = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.generic_settings_avatar_circle_width_height);
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .override(avatarDimen, avatarDimen)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

            getImageLoader().load(url).apply(options).into(avatarTarget);
        }

    }



    /**
     * The view type is handed on as createItemViewHolder's position argument.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The cast holds because createItemViewHolder creates only BaseViewHolder subclasses. The call
     * goes through onViewAttached so that the attach listener is notified.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        onViewAttached((DataAdapter.BaseViewHolder<SettingItemBean>) viewHolder);
    }


    /**
     * Callback shape between holders and the adapter. onItemToggled is fired only by the switch
     * change listener, and only outside binding.
     */
    private interface ItemEventListener {
        void onItemClick(View view, int position);
        void onItemToggled(Switch view, boolean isChecked, int position);
    }

    /**
     * Public callback registered through setOnItemAttachedListener.
     */
    public interface AttachListener {
        void onItemAttached(int position);
    }
}
