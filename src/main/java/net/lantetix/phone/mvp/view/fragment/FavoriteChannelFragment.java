/*
 * Shows the news menu's sub-channels in a three-column grid, lets the user pick channels in order
 * up to a fixed limit, and uploads that choice before the page closes. Loading runs in two steps:
 * the menu list is fetched, then the entry whose id matches the news menu id supplies a sub-menu
 * URL. That sub-menu is mapped to channel beans, which get image and frame resources before they
 * reach the adapter. Taps on grid items edit the ordered selectedIds list, and each selected
 * channel's frame shows its position in that list. The back button, the done button and swipes all
 * go through updateSubscription, which uploadState lets run at most once per fragment instance;
 * the page closes when the upload ends, whether it succeeded or failed.
 */
package net.lantetix.phone.mvp.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.ChannelConfig;
import net.lantetix.phone.helper.FavoriteMemberHelper;
import net.lantetix.phone.mainpages.channel.ChannelOrderManager;
import net.lantetix.phone.mvp.data.bean.FavoriteChannelBean;
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean;
import net.lantetix.phone.mvp.data.bean.MenuBean;
import net.lantetix.phone.mvp.data.responsevo.MenuMapper;
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo;
import net.lantetix.phone.mvp.data.responsevo.TabMenuMapper;
import net.lantetix.phone.mvp.data.responsevo.TabMenuRespVo;
import net.lantetix.phone.mvp.model.api.AppApiClient;
import net.lantetix.phone.mvp.model.api.ConfigApi;
import net.lantetix.phone.mvp.model.api.MemberApi;
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.bar.Swipeable;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SpacingDecoration;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteChannelFragment extends Fragment implements Swipeable {
    private static final String TAG = "k";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ChannelAdapter adapter;
    private ConfigApi menuApi;
    /**
     * Tracks the menu API calls so onDestroy can cancel any that are still in flight.
     */
    private CompositeCall apiCallTracker;
    /**
     * Number of grid columns.
     */
    private final int spanCount = 3;

    private final String selectedIdListKey = "selected_id_list";
    private final String subMenuListKey = "sub_menu_list";
    /**
     * Moves from NOT_UPLOAD to UPLOADING or straight to UPLOADED and is never set back, so the
     * body of updateSubscription runs at most once per fragment instance.
     */
    private UploadState uploadState = UploadState.NOT_UPLOAD;
    // 使用者最多可選的頻道數量
    private int maxSelectionCount = ChannelConfig.selectedChannelIcons.size();

    /**
     * Channel ids in the order the user picked them; an id's index is also the index of the frame
     * icon drawn on that channel, and taps only add while the size is below maxSelectionCount.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();

    // 上傳訂閱用
    private MemberApi subscriptionApi;
    /**
     * Preference provider used to read hidden channel ids and to merge the final order locally; it
     * is not the member provider of the same name declared inside onCreate.
     */
    private IEtPreference memberProvider;
    /**
     * Holds the pending upload so onDestroy can dispose it.
     */
    private Disposable uploadDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IEtRetrofitApi retrofitApi = ProviderRegistry.INSTANCE.getRetrofitApi();
        ApiConfigProvider configProvider = ProviderRegistry.INSTANCE.getAppData();
        // This local shadows the memberProvider field: it carries the member provider into
        // RemoteMemberXApi, while the field is given the preference provider.
        IEtMemberX memberProvider = ProviderRegistry.INSTANCE.getMemberX();

        this.memberProvider = ProviderRegistry.INSTANCE.getPreference();
        subscriptionApi = new RemoteMemberXApi(TAG, retrofitApi, configProvider, memberProvider);
        menuApi = new AppApiClient(TAG, retrofitApi, configProvider);
        apiCallTracker = new CompositeCall();
        // The adapter is built once per fragment; onDestroyView releases it, and after that
        // showChannels, updateChannel and the item click listener leave it alone.
        adapter = new ChannelAdapter();
        adapter.setOnItemClickListener(channelClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_channel, container, false);
        // setup views
        setupRecyclerView(view);
        setupButtons(view);
        setupProgressBar(view);
        // analytics
        trackScreen();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the saved selection and channel beans come back; the beans already carry
        // their image and frame resources, so applyImageResources is not run again.
        if (savedInstanceState != null) {
            ArrayList<Long> ids = (ArrayList<Long>) savedInstanceState.getSerializable(selectedIdListKey);
            if (ids != null) {
                selectedIds.addAll(ids);
            }
            Logger.logDebug(TAG, "[onActivityCreated] restore selected list: " + selectedIds.size());

            // sub-menu list
            List<FavoriteChannelBean> subMenu = (ArrayList<FavoriteChannelBean>) savedInstanceState.getSerializable(subMenuListKey);
            if (subMenu != null) {
                showChannels(subMenu);
            }
        }

        // Fetches only when nothing was restored, so a recreated fragment with saved channels
        // skips both network calls.
        int count = adapter.getItemCount();
        if (count <= 0) {
            loadMenu();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the tracked menu requests and disposes the upload subscription before the
        // fragment goes away.
        apiCallTracker.cancelAll();
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logDebug(TAG, "[onSaveInstanceState]");
        outState.putSerializable(selectedIdListKey, selectedIds);

        // An empty list is not saved, so a restored fragment without channels falls through to
        // loadMenu again; the list is copied into an ArrayList so it can be stored as a
        // Serializable.
        if (adapter.getItemCount() > 0) {
            outState.putSerializable(subMenuListKey, new ArrayList<>(adapter.getItems()));
        }
        super.onSaveInstanceState(outState);
    }

    private void loadMenu() {
        menuApi.loadMenus("menu", apiCallTracker, new Callback<ArrayList<MenuRespVo>>() {
            @Override
            public void onResponse(Call<ArrayList<MenuRespVo>> call, Response<ArrayList<MenuRespVo>> response) {
                // Retrofit gives a null body for a non-2xx response, and handleMenuResponse treats
                // that like a failure.
                handleMenuResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<ArrayList<MenuRespVo>> call, Throwable t) {
                handleMenuResponse(null, t);
            }
        });
    }

    private void handleMenuResponse(ArrayList<MenuRespVo> menuResp, Throwable throwable) {
        Activity activity = getActivity();
        // A response can arrive after the user has left, so nothing is touched once the activity
        // is gone, finishing or detached.
        if (activity == null || activity.isFinishing() || isDetached()) {
            return;
        }

        if (throwable != null || menuResp == null) {
            dismissOnError();
            return;
        }

        // parse menu bean's
        MenuBean newsMenu = null;
        // Takes the first mapped menu whose id equals the app's news menu id; with menus 3, 7 and
        // 12 and a news id of 7, the sub-menu URL of menu 7 is loaded next, and with no match the
        // page closes as on an error.
        long newsMenuId = EtAppController.INSTANCE.getNewsMenuId();
        for (MenuBean menuBean : MenuMapper.toMenuList(menuResp)) {
            if (menuBean.getId() == newsMenuId) {
                newsMenu = menuBean;
                break;
            }
        }

        // load channel list
        if (newsMenu != null) {
            loadSubMenu(newsMenu.getSubMenuUrl());
        } else {
            dismissOnError();
        }
    }

    private void loadSubMenu(String subMenuUrl) {
        menuApi.loadTabMenu(subMenuUrl, "sub_menu", apiCallTracker, new Callback<TabMenuRespVo>() {
            @Override
            public void onResponse(Call<TabMenuRespVo> call, Response<TabMenuRespVo> response) {
                handleSubMenuResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<TabMenuRespVo> call, Throwable t) {
                handleSubMenuResponse((TabMenuRespVo) null, t);
            }
        });
    }

    private void handleSubMenuResponse(TabMenuRespVo subMenuResp, Throwable throwable) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || isDetached()) {
            return;
        }

        if (throwable != null || subMenuResp == null) {
            dismissOnError();
            return;
        }

        // parse channel bean's
        List<FavoriteChannelBean> channels = TabMenuMapper.toFavoriteChannelBeans(subMenuResp);
        // An empty sub-menu closes the page at once; finishPage also marks the state UPLOADED, so
        // nothing is uploaded for this visit.
        if (channels.size() == 0) {
            Logger.logWarn(TAG, "[handleSubMenuResponse] no available channel...");
            finishPage();
            return;
        }

        // build frame/image resources
        applyImageResources(channels);
        showChannels(channels);
    }

    /**
     * Sets each bean's image from its id and its frame from its position in selectedIds; with
     * selectedIds [40, 12], channel 12 gets frame index 1, and an unselected channel passes -1 to
     * getSelectedChannelIcon.
     */
    private void applyImageResources(List<FavoriteChannelBean> channelList) {
        for (FavoriteChannelBean channel : channelList) {
            long channelId = channel.getId();
            int imgResId = FavoriteMemberHelper.getChannelDrawable((int) channelId);
            int frameResId = FavoriteMemberHelper.getSelectedChannelIcon(selectedIds.indexOf(channelId));
            channel.setImgResId(imgResId);
            channel.setFrameResId(frameResId);
        }
    }

    //
    // upload api zone
    //

    private void uploadChannelSelection(final List<Long> sortedIds, final List<Long> hiddenIds) {
        Activity activity = getActivity();
        // Returns without changing uploadState, which then stays NOT_UPLOAD even though
        // updateSubscription has already shown the spinner.
        if (activity == null || isDetached()) {
            return;
        }

        FavoriteMemberHelper.addCurrentMemberToFinished();

        Logger.logDebug(TAG, "[postFrMember018] sort: ", sortedIds, ", hidden: ", hiddenIds);
        // With both lists empty there is nothing to send, so the state becomes UPLOADED at once
        // and the button handler that called in closes the page itself.
        boolean isEmpty = (sortedIds.size() == 0) && (hiddenIds.size() == 0);
        if (isEmpty) {
            uploadState = UploadState.UPLOADED;
            hideProgress();
        } else {
            uploadState = UploadState.UPLOADING;
            // The request runs on the IO scheduler and reports on the main thread; success and
            // error end the same way, so a failed upload still closes the page.
            uploadDisposable = subscriptionApi.updateSubscriptions(sortedIds, hiddenIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MemberXResponseBean>() {
                        @Override
                        public void accept(MemberXResponseBean responseBean) {
                            onUploadComplete();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            onUploadComplete();
                        }
                    });
        }
    }

    private void onUploadComplete() {
        // Marks the upload done, hides the spinner shown by updateSubscription and closes the
        // page.
        uploadState = UploadState.UPLOADED;
        hideProgress();
        finishPage();
    }

    //
    // setup view zone
    //

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        // item decoration
        SpacingDecoration decoration = new SpacingDecoration();
        // Edge spacing is applied as item margins and group spacing between items.
        decoration.setItemMargins((float) getContext().getResources().getDimensionPixelSize(R.dimen.grid_edge_spacing));
        decoration.setSpacing(getContext().getResources().getDimensionPixelSize(R.dimen.grid_group_spacing));
        recyclerView.addItemDecoration(decoration);
        // adapter
        recyclerView.setAdapter(adapter);
    }

    private void setupButtons(View view) {
        AppCompatButton backButton = view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(buttonClickListener);
        AppCompatButton doneButton = view.findViewById(R.id.done_btn);
        doneButton.setOnClickListener(buttonClickListener);
    }

    private void setupProgressBar(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        // Starts hidden; updateSubscription shows it and the result paths hide it.
        progressBar.setVisibility(View.INVISIBLE);
    }

    //
    // page rendering zone
    //

    public void showChannels(List<FavoriteChannelBean> channelList) {
        // The list reference itself becomes the adapter's items, so later frame changes are made
        // on these same beans.
        hideProgress();
        if (recyclerView != null && adapter != null && !adapter.isReleased()) {
            adapter.setChannels(channelList);
        }
    }

    public void updateChannel(FavoriteChannelBean channel) {
        // Redraws one channel after its frame changed; skipped once the view is gone or the
        // adapter is released.
        hideProgress();
        if (recyclerView != null && adapter != null && !adapter.isReleased()) {
            adapter.refreshChannel(channel);
        }
    }

    public void dismissOnError() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || isDetached()) {
            return;
        }

        // Error paths hide the spinner and leave the page the same way as finishPage.
        hideProgress();
        finishPage();
    }

    public void finishPage() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || isDetached()) {
            return;
        }

        // The state is set before onBackPressed, so any updateSubscription reached from that back
        // press does nothing, and onSwipeLeft returns false.
        uploadState = UploadState.UPLOADED;
        activity.onBackPressed();
    }

    public void showProgress() {
        // Changes visibility only when it differs, so repeated calls log once.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            Logger.logDebug(TAG, "[showProgressLoading]");
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.INVISIBLE) {
            Logger.logDebug(TAG, "[hideProgressLoading]");
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    //
    // logic zone
    //

    private enum UploadState {
        /**
         * not uploaded yet
         */
        NOT_UPLOAD,
        /**
         * pending request
         */
        UPLOADING,
        /**
         * finished
         */
        UPLOADED
    }

    //
    // interface override
    //


    @Override
    public boolean onSwipeRight() {
        // A right swipe behaves exactly like a left swipe.
        return onSwipeLeft();
    }

    @Override
    public boolean onSwipeLeft() {
        // The first swipe starts the back-press style upload; the result is true while the upload
        // is pending and false once the state is UPLOADED, which includes the case where there was
        // nothing to send.
        updateSubscription(true);
        return uploadState != UploadState.UPLOADED;
    }

    //
    // helper zone
    //

    private void updateSubscription(boolean isFromBackPress) {
        // Later calls, while uploading or after finishPage has set UPLOADED, return at once.
        if (uploadState != UploadState.NOT_UPLOAD) {
            return;
        }

        showProgress();

        List<Long> hiddenList = loadHiddenChannels();
        // On back, the selection is replaced by the grid's current order minus hidden ids: a grid
        // of 5, 9, 2 with hidden [9] sends sorted [5, 2] and hidden [9], whatever was tapped.
        if (isFromBackPress) {
            // 後退直接取頻道清單
            selectedIds.clear();
            List<FavoriteChannelBean> itemList = adapter.getItems();
            if (itemList != null && itemList.size() > 0) {
                for (FavoriteChannelBean channel : itemList) {
                    long channelId = channel.getId();
                    selectedIds.add(channelId);
                }
                selectedIds.removeAll(hiddenList);
            }

            Logger.logDebug(TAG, "[updateChsSubscription] back pressed, sort count: ", selectedIds.size(), ", hidden count: ", hiddenList.size());
        } else {
            // 按下完成才判定停留的 finished
            if (selectedIds.size() > 0) {
                FavoriteMemberHelper.setFinished(true);
            }

            // cache list; remove same ids
            if ((hiddenList.size() > 0) && (selectedIds.size() > 0)) {
                // Removes picked ids from the hidden list so no id is in both: selected [9, 5]
                // with hidden [9, 3] sends hidden [3].
                hiddenList.removeAll(selectedIds);
            }
            Logger.logDebug(TAG, "[updateChsSubscription] sort: ", selectedIds, ", hidden: ", hiddenList);
        }

        uploadChannelSelection(selectedIds, hiddenList);

        // The same lists are merged into the local channel order right after the upload starts,
        // whatever its result.
        ChannelOrderManager.getInstance().mergeWithLocalChannelList(memberProvider, selectedIds, hiddenList);
    }

    private void trackScreen() {
        Analytics2.logScreen(getContext().getResources().getString(R.string.ga_screen_recommend_news));
    }

    private ArrayList<Long> loadHiddenChannels() {
        long newsMenuId = EtAppController.INSTANCE.getNewsMenuId();
        // Hidden ids come from the list stored for the news menu, read through the preference
        // provider.
        return ChannelOrderManager.ChannelStore.loadIds(memberProvider, newsMenuId, false);
    }

    private void applyFrameAt(FavoriteChannelBean channel, int channelIndex) {
        // Indices past the number of frame icons are ignored; -1 passes this check, and the click
        // listener uses it to clear a channel's frame.
        if (channelIndex >= maxSelectionCount) return;

        channel.setFrameResId(FavoriteMemberHelper.getSelectedChannelIcon(channelIndex));
        updateChannel(channel);
    }

    //
    // listener zone
    //

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || isDetached()) {
                return;
            }

            // Both buttons upload; the page closes here only if the state already became UPLOADED
            // synchronously, otherwise onUploadComplete closes it, and a second tap during an
            // upload does nothing.
            switch (view.getId()) {
                case R.id.back_btn: {
                    updateSubscription(true);
                    if (uploadState == UploadState.UPLOADED) {
                        finishPage();
                    }
                    break;
                }
                case R.id.done_btn: {
                    updateSubscription(false);
                    if (uploadState == UploadState.UPLOADED) {
                        finishPage();
                    }
                    break;
                }
            }
        }
    };

    private DataAdapter.OnItemClickListener channelClickListener = new DataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int viewPosition) {
            if (adapter == null || adapter.isReleased()) {
                return;
            }

            FavoriteChannelBean channel = (FavoriteChannelBean) adapter.getItem(viewPosition);
            if (channel == null) {
                return;
            }

            long channelId = channel.getId();
            int selectedCount = selectedIds.size();
            // The channel's place in the selection, or -1 if it is not selected.
            int realIndex = selectedIds.indexOf(channelId);

            // Removing shifts later picks down, so every still-selected channel in the grid gets
            // its frame again by its new index: with [5, 9, 2], tapping 9 leaves [5, 2], clears
            // the frame of 9 and moves 2 from frame 2 to frame 1.
            if (realIndex >= 0) {
                // remove
                selectedIds.remove(realIndex);
                applyFrameAt(channel, -1);

                // refresh
                int total = adapter.getItemCount();
                for (int i = 0; i < total; i++) {
                    FavoriteChannelBean cacheBean = (FavoriteChannelBean) adapter.getItem(i);
                    if (cacheBean != null && selectedIds.contains(cacheBean.getId())) {
                        int pos = selectedIds.indexOf(cacheBean.getId());
                        applyFrameAt(cacheBean, pos);
                    }
                }
            } else if (selectedCount < maxSelectionCount) {
                // add
                selectedIds.add(selectedCount, channelId);
                applyFrameAt(channel, selectedCount);
            }
        }
    };

    //
    // adapter zone
    //

    private class ChannelAdapter extends DataAdapter {
        /**
         * One ImageView carries both the channel picture, as its background, and the selection
         * frame, as its image.
         */
        class ChannelViewHolder extends DataAdapter.BaseViewHolder<FavoriteChannelBean> {
            private final ImageView maskView;
            private final TextView titleView;

            ChannelViewHolder(View itemView) {
                super(itemView);
                maskView = itemView.findViewById(R.id.mask);
                titleView = itemView.findViewById(com.yalantis.ucrop.R.id.text);
            }

            @Override
            public void bindData(FavoriteChannelBean bean) {
                applyBackground(bean);
                applyFrame(bean);
                titleView.setText(bean.getTitle());
            }

            @Override
            public void onBindData(FavoriteChannelBean bean, List<Object> payloads) {
                applyFrame(bean);
            }

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The adapter position is what the click listener passes to adapter.getItem.
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            }

            private void applyBackground(FavoriteChannelBean bean) {
                if (bean != null) {
                    if (bean.getImgResId() > 0) {
                        maskView.setBackgroundResource(bean.getImgResId());
                    } else {
                        maskView.setBackground(null);
                    }
                }
            }

            private void applyFrame(FavoriteChannelBean bean) {
                if (bean != null) {
                    if (bean.getFrameResId() > 0) {
                        maskView.setImageResource(bean.getFrameResId());
                    } else {
                        maskView.setImageDrawable(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ChannelViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Chooses the vertical card layout when the layout manager scrolls vertically, as the
            // GridLayoutManager from setupRecyclerView does by default.
            boolean isVertical = ((RecyclerView) parent).getLayoutManager().canScrollVertically();
            int itemLayout = isVertical ? R.layout.list_item_square_card_image_vertical : R.layout.list_item_square_card_image_horizontal;
            return new ChannelViewHolder(inflater.inflate(itemLayout, parent, false));
        }

        void setChannels(List<FavoriteChannelBean> channels) {
            // Replaces the whole list and redraws every item.
            items = channels;
            notifyDataSetChanged();
            Logger.logDebug("FavoriteChannelAdapter", "[showChannels] " + channels.size());
        }

        void refreshChannel(FavoriteChannelBean channel) {
            // The count comes from the fragment's adapter field, which refers to this same
            // instance.
            int total = adapter.getItemCount();
            if (total <= 0) {
                return;
            }

            // query item with id
            long channelId = channel.getId();
            // Finds the first item with the same id and reports a change at that index, passing
            // the index as the payload, so the holder gets a partial bind instead of a full
            // rebind; the bean written back is the one already in the list.
            for (int i = 0; i < total; i++) {
                FavoriteChannelBean cacheChannel = (FavoriteChannelBean) getItem(i);
                if (cacheChannel != null && cacheChannel.getId() == channelId) {
                    items.set(i, cacheChannel);
                    notifyItemChanged(i, i);
                    Logger.logDebug("FavoriteChannelAdapter", "[updateChannel] count: ", total, ", index: ", i);
                    break;
                }
            }
        }
    }
}
