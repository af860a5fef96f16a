/*
 * Shows a tab's photo albums as a vertical list mixed with list ads, and opens the fullscreen
 * viewer when an album is tapped. A load-state listener on the adapter drives loading: when the
 * adapter enters a progressing state, album and ad requests start together. Album results land in
 * albumList through setAlbums, and refreshListAds merges them with listAds via the FeedModel
 * suppliers registered in onCreate. The feed is only swapped into the adapter once both inputs are
 * ready. Album requests go through one CompositeCall that is cancelled on destroy or when the
 * adapter reports a cancel.
 */
package net.lantetix.phone.mainpages.albums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import kotlin.jvm.functions.Function0;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.logging.CollectionUtilsKt;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.mainpages.AbstractAdListFragment;
import net.lantetix.phone.modules.adapter.AdapterDataItem;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.mvp.data.bean.AlbumBean;
import net.lantetix.phone.mvp.data.responsevo.AlbumMapper;
import net.lantetix.phone.mvp.data.responsevo.AlbumRespVo;
import net.lantetix.phone.mvp.model.FeedModel;
import net.lantetix.phone.mvp.model.FeedSource;
import net.lantetix.phone.mvp.model.api.AlbumApi;
import net.lantetix.phone.mvp.model.api.AlbumApiModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.adapter.NewsAdapter;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SpacingDecoration;
import net.lantetix.phone.widget.divider.StatefulAdapter;

public class AlbumListFragment extends AbstractAdListFragment {

    /**
     * Created in onCreate with the same log tag as the feed model; every album request is made
     * through it.
     */
    private AlbumApi albumApi;
    /**
     * Tracks in-flight album requests so cancel and destroy can drop them together.
     */
    private CompositeCall albumCall;
    /**
     * Null means albums are still loading and blocks refreshListAds; an empty list means loaded
     * with nothing to show.
     */
    private List<AlbumBean> albumList;
    /**
     * Merges albums and ads into adapter items, reading both lazily through the suppliers set in
     * onCreate.
     */
    private FeedSource listModel;

    @Override
    protected StatefulAdapter createAdapter() {
        return buildAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate has read the position that logTag carries.
        listModel = new FeedModel(logTag);

        final IEtRetrofitApi retrofitApi = ProviderRegistry.INSTANCE.getRetrofitApi();
        ApiConfigProvider apiConfigProvider = ProviderRegistry.INSTANCE.getAppData();
        albumApi = new AlbumApiModel(logTag, retrofitApi, apiConfigProvider);
        albumCall = new CompositeCall();

        // The suppliers return the current field values at build time, so later reassignments of
        // albumList or listAds are picked up without registering again.
        listModel.setItems(new Function0() {
            @Override
            public List<? extends AdapterDataItem> invoke() {
                return getAlbums();
            }

            List<? extends AdapterDataItem> getAlbums() {
                return albumList;
            }
        });
        listModel.setAds(new Function0() {
            @Override
            public List<AdBean> invoke() {
                return getAds();
            }

            List<AdBean> getAds() {
                return listAds;
            }
        });
        // Ad loading starts here, before any view exists; albums only start once the adapter
        // reports a progressing state.
        reloadAds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_channel,
                container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.pager_progressBar);
        // Hidden at first; the load-state listener decides when it is shown.
        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Activity activity = getActivity();
        // Pixel sizes are widened to float because SpacingDecoration takes float margins.
        float edge = activity.getResources().getDimensionPixelSize(R.dimen.list_edge_spacing);
        float item = activity.getResources().getDimensionPixelSize(R.dimen.basic_margin_x3);
        SpacingDecoration spacing = new SpacingDecoration();
        // Item margins pass edge and item spacing in alternating positions.
        spacing.setItemMargins(edge, item, edge, item);
        int nextGroupSpacing = activity.getResources()
                .getDimensionPixelSize(R.dimen.list_group_spacing);
        // Extra spacing below a group, taken from a separate dimension.
        spacing.setBottomSpacing(nextGroupSpacing);
        recyclerView.addItemDecoration(spacing);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // adapter is built by createAdapter, which returns buildAdapter's NewsAdapter with
        // dataUpdateListener attached.
        recyclerView.setAdapter(adapter);
        initWarningPage(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels album requests that are still pending so their callbacks no longer feed a
        // destroyed fragment.
        albumCall.cancelAll();
    }

    /**
     * Each child click is routed by data type: type 0 items are cast to AdBean and opened as ad
     * content, and type 30 items are cast to AlbumBean and opened fullscreen. Other types are
     * ignored.
     */
    protected NewsAdapter buildAdapter() {
        final NewsAdapter adapter = new NewsAdapter(ImageLoader.Companion.forFragment(this));
        adapter.setLoadStateListener(dataUpdateListener);
        adapter.setOnItemChildClickListener(new DataAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View v, int pos, AdapterDataItem itemData) {
                FragmentActivity activity = getActivity();
                // Clicks can arrive while the host is finishing; starting an activity then would
                // be pointless.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (itemData.getAdapterDataType() == 0) {
                    AdBean adBean = (AdBean) itemData.getBean();
                    ActivityLauncher.openAdContent(activity, adBean);
                } else if (30 == itemData.getAdapterDataType()) {
                    AlbumBean album = (AlbumBean) itemData.getBean();
                    openFullscreen(album);
                }
            }
        });
        return adapter;
    }

    /**
     * Returns without changing albumList if the fragment has no live activity. An empty tab URL
     * skips the network and reports an empty album list right away, so the list still resolves to
     * an empty state.
     */
    private void loadAlbums() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String url = tab.getUrl();
        if (TextUtils.isEmpty(url)) {
            setAlbums((ArrayList<AlbumRespVo>) null);
            return;
        }
        // Reset to null so refreshListAds waits for this response and does not render stale
        // albums.
        albumList = null;
        albumApi.loadAlbums(url, albumCall, new Callback<ArrayList<AlbumRespVo>>() {
            @Override
            public void onResponse(Call<ArrayList<AlbumRespVo>> call,
                    Response<ArrayList<AlbumRespVo>> response) {
                // A response with no body is passed as null and treated like a failure.
                setAlbums(response.body());
            }

            @Override
            public void onFailure(Call<ArrayList<AlbumRespVo>> call, Throwable t) {
                // Failures still fill albumList with an empty list, so the ad merge is never held
                // up forever by a failed album call.
                setAlbums((ArrayList<AlbumRespVo>) null);
            }
        });
    }

    /**
     * Maps the response to beans, or to an empty list when it is null. In both cases it then tries
     * to build the feed.
     */
    private void setAlbums(ArrayList<AlbumRespVo> response) {
        albumList =
                response != null ? AlbumMapper.toAlbumBeans(response) : new ArrayList<AlbumBean>(1);
        refreshListAds();
    }

    @Override
    protected void refreshListAds() {
        // Returns early while list ads are enabled but not yet arrived, or while albums are still
        // null. The feed is therefore built only once both inputs are present, whichever arrives
        // last.
        if (listAdEnabled && listAds == null) {
            return;
        }
        if (albumList == null) {// Wait until album data loaded.
            return;
        }

        List<AdapterDataItem> feed = listModel.buildFeed();
        ((NewsAdapter) adapter).swapData(feed);

        // Runs only after a real feed swap, so the gated analytics event follows visible content.
        gaEventGate.run();
    }

    /**
     * Builds the GA screen name as "pageTitle/tabTitle/album label". For example, page "Stars" and
     * tab "Photos" give "Stars/Photos/<album label>". Flip ads are copied into an ArrayList only
     * when flip ads are enabled. After the viewer starts, the album id is marked as read.
     */
    private void openFullscreen(AlbumBean album) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String gaScreenName = String.format("%s/%s/%s", pageTitle, tab
                .getTitle(), activity.getResources().getString(R.string.ga_screen_album));
        Intent intent = new Intent(activity, FullscreenActivity.class);

        FullscreenActivity.Builder argsBuilder = FullscreenActivity.Builder.of(album)
                .setMainTitle(pageTitle)
                .setSecondaryTitle(tab.getTitle())
                .setBackToPrevious(true)
                .setGaScreenName(gaScreenName);
        if (flipAdEnabled) {
            ArrayList<AdBean> nativeAds = CollectionUtilsKt.toArrayList(getFlipAds());
            argsBuilder.setFlipAds(nativeAds);
        }
        intent.putExtras(argsBuilder.build());
        activity.startActivity(intent);
        readRecord.addReadId(album.getId(), true);
    }

    @Override
    protected short getTabType() {
        return 2;
    }

    /**
     * Assigned as a field initializer, so it is already set when createAdapter runs during the
     * base lifecycle.
     */
    private StatefulAdapter.OnLoadStateChangeListener dataUpdateListener =
            new StatefulAdapter.OnLoadStateChangeListener() {
        @Override
        public void onLoadStateChanged(StatefulAdapter.LoadState oldState,
                StatefulAdapter.LoadState newState) {
            Logger.logDebug(logTag, "[onNotifyDataUpdate] ", position, ", ", oldState, " -> ",
                    newState);
            if (newState.isProgressing()) {
                // Only a real transition into progressing starts loading, so repeated progressing
                // notices do not issue duplicate requests.
                if (oldState != newState) {
                    loadAlbums();
                    loadListAds();
                }
            } else if (newState.isCancel()) {
                // Cancelling only drops album requests; ad loading is not touched here.
                if (albumCall != null) {
                    albumCall.cancelAll();
                }
                setRefreshing(false);
            } else if (newState.isFinished()) {
                setRefreshing(false);
            }
            // The warning page follows the latest state on every change, whatever branch ran
            // above.
            setWarningPageVisible(newState.isError() || newState.isEmpty());
            // The spinner stays on while loading, and also while the page is visible to the user
            // with the cover ad shown.
            if ((getUserVisibleHint() && coverAdShown) || newState.isProgressing()) {
                setProgressVisible(true);
            } else {
                setProgressVisible(false);
            }
        }
    };

    @Override
    public String getPageName() {
        return "i";
    }
}
