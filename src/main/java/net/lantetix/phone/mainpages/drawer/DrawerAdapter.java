/*
 * RecyclerView adapter for the navigation drawer. getItemViewType takes each item's own type, and
 * newViewHolder turns it into a member header holder or a content entry holder. The header shows
 * the logged-in member's avatar and nickname, or a login prompt; an entry shows a remote image, or
 * a title plus an error icon when the item carries a resource id. Images load through the
 * ImageLoader given to the constructor, clicks go to onItemClickListener with the adapter
 * position, and setItems replaces the whole list.
 */
package net.lantetix.phone.mainpages.drawer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.DrawerItemBean;
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.widget.AnimatedImageViewTarget;
import net.lantetix.phone.widget.CircleImageView;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * {@link DrawerItemBean} 的 {@link RecyclerView.Adapter}
 */

public class DrawerAdapter extends BaseImageAdapter<DrawerItemBean, DataAdapter.BaseViewHolder<DrawerItemBean>> {

    private static final String TAG = "a";

    /**
     * Fetched once in the constructor and read on every header bind.
     */
    private IEtMemberX memberProvider;

    // 選單拉桿上方的會員頭像/登入按鈕
    public class HeaderViewHolder extends DataAdapter.BaseViewHolder<DrawerItemBean> {

        /**
         * Pixel size used to request a square avatar from the loader.
         */
        private int avatarSize;
        private CircleImageView avatarView;
        private TextView nameView;
        private AnimatedImageViewTarget<CircleImageView, Drawable> avatarTarget;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            avatarView.drawDefaultAvatar();
            nameView = itemView.findViewById(R.id.primary_text);

            // 頭像大小
            avatarSize = itemView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.drawer_item_header_avatar_width_height);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void bindData(DrawerItemBean itemBean) {
            // 會員登入資訊
            MemberXInfoBean memberInfoBean = memberProvider.getMemberInfo();
            if (memberInfoBean != null) {
                // 有登入
                String url = memberInfoBean.getPictureUrl();
                if (TextUtils.isEmpty(url)) {
                    // 但沒有圖檔
                    avatarView.drawDefaultAvatar();
                } else {
                    // 顯示圖檔
                    avatarTarget = new AnimatedImageViewTarget<CircleImageView, Drawable>(avatarView) {
                        @Override
                        public void setResource(Drawable resource) {
                            setAvatarDrawable(resource);
                        }

                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                            // Results that arrive after the hosting activity is gone or finishing
                            // are dropped.
                            Activity activity = ViewUtils.getActivity(HeaderViewHolder.this.itemView);
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            IEtMemberX memberProvider = ProviderRegistry.INSTANCE.getMemberX();
                            // 確認有登入狀態再更新UI
                            if (memberProvider.isLoggedIn()) {
                                super.onResourceReady(resource, glideAnimation);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            (((CircleImageView) view)).drawDefaultAvatar();
                        }

                        public void setAvatarDrawable(Drawable drawable) {
                            (((CircleImageView) view)).setImageDrawable(drawable);
                        }
                    };

                    // The avatar skips the disk cache but may use the memory cache, at avatarSize
                    // by avatarSize pixels.
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(avatarSize, avatarSize)
                            .skipMemoryCache(false);
                    getImageLoader().load(url)
                            .apply(options)
                            .into(avatarTarget);
                }

                nameView.setText(memberInfoBean.getNickname());
            } else {
                // 沒登入
                avatarView.setImageDrawable(null);
                nameView.setText(R.string.generic_settings_login);
            }
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            getImageLoader().clear(avatarTarget);
        }

        @Override
        public void onBindData(DrawerItemBean element, List<Object> payloads) {
            // Only the first payload is read, so a partial bind must carry at least one.
            Object object = payloads.get(0);
            // Only an Integer payload of 0 on a holder whose getItemViewType() equals the ITEM_TYPE_MEMBER
            // ordinal rebinds; other payloads leave the view as it was.
            if (object instanceof Integer && (int) object == 0 && getItemViewType() == DataAdapter.ItemType.ITEM_TYPE_MEMBER.ordinal()) {
                // if header&member -> rebind
                bindData(element);
            }
        }
    }

    // 正常的選單項目
    public class EntryViewHolder extends DataAdapter.BaseViewHolder<DrawerItemBean> {

        private ImageView imageView;
        private TextView titleView;
        private ImageView errorImageView;

        public EntryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_item_entry_title);
            imageView = itemView.findViewById(R.id.list_item_entry_image);
            errorImageView = itemView.findViewById(R.id.list_item_entry_error_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void bindData(DrawerItemBean itemBean) {
            // A released adapter leaves the holder unbound.
            if (isReleased()) {
                return;
            }

            // A resource id of 0 marks a normal entry loaded from its URL; any other id marks an
            // error entry showing its title and that drawable.
            if (itemBean.getImageResId() == 0) {
                // 沒有圖片代表是正常的項目
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                        .fitCenter();
                getImageLoader().load(itemBean.getImageUrl())
                        .apply(options)
                        .into(imageView);
                // Normal entries show only the image, so the title and error image are hidden and
                // cleared.
                titleView.setVisibility(View.GONE);

                errorImageView.setImageDrawable(null);
                errorImageView.setVisibility(View.GONE);
            } else {
                // 有圖片, 代表是異常項目
                titleView.setText(itemBean.getTitle());
                titleView.setVisibility(View.VISIBLE);

                errorImageView.setImageResource(itemBean.getImageResId());
                errorImageView.setVisibility(View.VISIBLE);

            }

        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            // The pending load is cancelled and the image cleared, so a reused holder does not
            // flash the old picture.
            cancelLoad(imageView);
            imageView.setImageDrawable(null);
        }
    }

    public DrawerAdapter(ImageLoader imageLoader) {
        super(imageLoader);
        memberProvider = ProviderRegistry.INSTANCE.getMemberX();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    public void setItems(ArrayList<DrawerItemBean> itemBeans) {
        // The list is replaced, not merged, and every row is redrawn.
        items = itemBeans;
        notifyDataSetChanged();
    }

    public DataAdapter.BaseViewHolder<DrawerItemBean> newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        DataAdapter.BaseViewHolder<DrawerItemBean> holder = null;
        // Types other than member or content are logged, and null is returned for them.
        switch (DataAdapter.ItemType.fromValue(viewType)) {
            case ITEM_TYPE_MEMBER:
                View itemView = inflater.inflate(R.layout.list_item_drawer_header, parent, false);
                holder = new HeaderViewHolder(itemView);
                break;
            case ITEM_TYPE_CONTENT:
                itemView = inflater.inflate(R.layout.list_item_entry, parent, false);
                holder = new EntryViewHolder(itemView);
                break;
            default:
                Logger.logWarn(TAG, "[onCreateViewHolder] unknown type!");
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        DrawerItemBean itemBean = (DrawerItemBean) getItem(position);
        // A null item maps to the ITEM_TYPE_UNKNOWN ordinal, which reaches the default branch of
        // newViewHolder.
        return itemBean != null ? itemBean.getItemViewType() : DataAdapter.ItemType.ITEM_TYPE_UNKNOWN.ordinal();
    }

}
