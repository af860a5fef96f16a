package net.lantetix.phone;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Geocoder;
import android.location.LocationManager;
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
import android.widget.Toast;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.mainpages.AbstractAdListFragment;
import net.lantetix.phone.mainpages.albums.FullscreenActivity;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.modules.VideoPlaybackTimer;
import net.lantetix.phone.modules.adapter.AdapterDataItem;
import net.lantetix.phone.modules.adapter.AdapterDataListBean;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.modules.videoadapter.AdapterController;
import net.lantetix.phone.modules.videoadapter.RecyclerVideoAdapter;
import net.lantetix.phone.modules.videoadapter.suddenlylive.SuddenlyLiveAdapterControllerImpl;
import net.lantetix.phone.modules.videoadapter.suddenlylive.SuddenlyLiveManager;
import net.lantetix.phone.modules.videoadapter.suddenlylive.SuddenlyLiveManagerImpl;
import net.lantetix.phone.mvp.contract.MvpBase;
import net.lantetix.phone.mvp.contract.WeatherSource;
import net.lantetix.phone.mvp.repository.AddressRepository;
import net.lantetix.phone.mvp.repository.HaveReadRepository;
import net.lantetix.phone.mvp.repository.WeatherRepository;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.mvp.data.bean.AlbumBean;
import net.lantetix.phone.mvp.data.bean.CoverageBean;
import net.lantetix.phone.mvp.data.bean.CoverageListBean;
import net.lantetix.phone.mvp.data.bean.CoverageNewsBean;
import net.lantetix.phone.mvp.data.bean.NewsItemBean;
import net.lantetix.phone.mvp.data.bean.SingleChannelBean;
import net.lantetix.phone.mvp.data.bean.SubChannelBean;
import net.lantetix.phone.mvp.data.bean.TagBean;
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.bean.NewsFocusBean;
import net.lantetix.phone.mvp.data.bean.NewsItemMapper;
import net.lantetix.phone.mvp.data.bean.SubChannelMapper;
import net.lantetix.phone.mvp.data.bean.TagMapper;
import net.lantetix.phone.mvp.data.bean.CoverageListConverter;
import net.lantetix.phone.mvp.data.bean.CoverageNewsConverter;
import net.lantetix.phone.mvp.data.bean.DailyWeatherBean;
import net.lantetix.phone.mvp.data.bean.DailyWeatherKt;
import net.lantetix.phone.mvp.data.bean.LauncherBean;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing005RespVo;
import net.lantetix.phone.mvp.data.responsevo.LiveNewsRespVo;
import net.lantetix.phone.mvp.data.responsevo.TrimmedNewsRespVo;
import net.lantetix.phone.mvp.data.responsevo.TrimmedNewsMapperKt;
import net.lantetix.phone.mvp.data.responsevo.VideoBeanMapper;
import net.lantetix.phone.mvp.data.responsevo.LiveNewsVideoMapKt;
import net.lantetix.phone.mvp.model.FeedModel;
import net.lantetix.phone.mvp.model.FeedSource;
import net.lantetix.phone.mvp.model.GeocoderModel;
import net.lantetix.phone.mvp.model.MediaModelHub;
import net.lantetix.phone.mvp.model.WeatherCityModel;
import net.lantetix.phone.mvp.model.WeatherDayPeriodModel;
import net.lantetix.phone.mvp.model.DayPeriodModel;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.api.CommonFeatureApi;
import net.lantetix.phone.mvp.model.api.MediaApi;
import net.lantetix.phone.mvp.model.api.NewsApi;
import net.lantetix.phone.mvp.model.api.NewsApi2;
import net.lantetix.phone.mvp.model.api.WeatherApiModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.activity.CoverageActivity;
import net.lantetix.phone.mvp.view.activity.SingleChannelActivity;
import net.lantetix.phone.mvp.view.adapter.NewsAdapter;
import net.lantetix.phone.mvp.view.adapter.viewholder.CoverageListViewHolder;
import net.lantetix.phone.mvp.view.etview.EtVideoPlayer;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.FeatureRouter;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.NewsListFinder;
import net.lantetix.phone.widget.ETAdInRead;
import net.lantetix.phone.widget.bar.ItemListProvider;
import net.lantetix.phone.widget.bar.SingleChannelSource;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SpacingDecoration;
import net.lantetix.phone.widget.divider.StatefulAdapter;

public class ChannelFragment
    extends AbstractAdListFragment
{
    /**
     * Tag under which the live-news request is kept in requestCache. onCreate builds it from this
     * instance's hashCode, so isPending and cancel act on this fragment's own call and not on
     * another channel fragment's call.
     */
    private String liveRequestKey;
    /**
     * Menu JSON read from the "m1_json" argument. getMenuIdString hands it to opened screens only
     * when menuId equals the news menu id; in every other case they get an empty string.
     */
    private String m1Json               = "";
    private long   menuId;
    /**
     * Set once in onCreate. The live-video source, player, controller and playback timer are only
     * created when this is true, and the live-video callbacks below check it before touching them.
     */
    private boolean suddenlyLiveEnabled;

    /**
     * Feed builder created in onCreate. It pulls news, coverages, ads, live videos, the weather
     * header and the chips footer from this fragment's fields through suppliers, so every
     * buildFeed call sees the values the fields hold at that moment.
     */
    private FeedSource dataSource;

    /**
     * Always set to the same value as suddenlyLiveEnabled in onCreate. When it is false,
     * weatherProvider is never built and no weather request is posted.
     */
    private boolean weatherEnabled;

    private NewsApi2                           liveNewsApi;
    /**
     * Current news-list subscription. It is removed from disposables before a new request replaces
     * it, so only the latest request is tracked.
     */
    private Disposable                         newsRequestDisposable;
    private MediaApi                           videoApi;
    /**
     * Chip row taken from the last news response. It is returned by the footer supplier, and
     * SpacingDecoration uses it to drop the gap before that row.
     */
    private AdapterDataItem                    chipsItem;
    private List<CoverageListBean>             coverageList;
    /**
     * A null value means the news list is not loaded or a request is in flight, and refreshListAds
     * waits while it is null. After a failed request it holds an empty list instead, so the feed
     * can still be built.
     */
    private List<NewsItemBean>                 newsList;
    /**
     * Cached news list with flip ads interleaved, handed to the news pager. onFlipAdsChanged
     * clears it, and the next news click rebuilds it from newsList.
     */
    private List<TrimmedNewsBean>              trimmedNewsList = new ArrayList<>(1);
    private SuddenlyLiveManager                suddenlyLiveSource;
    /**
     * Live videos for the feed. A null value means a request is pending and refreshListAds waits;
     * after a failed request it holds an empty list instead, so the wait ends.
     */
    private List<AdapterDataItem>              liveVideoList;
    private AdapterController                  suddenlyLiveController;
    private VideoPlaybackTimer                 playbackController;
    private EtVideoPlayer                      videoPlayer;
    /**
     * Lifecycle-bound container created in onCreate. It holds the news, weather and single-channel
     * subscriptions, and onLoadCanceled clears it.
     */
    private EtCompositeDisposable              disposables;
    private WeatherSource       weatherProvider;
    /**
     * Weather shown as the feed header. postWeatherRequest sets it to null while a request runs,
     * and it stays null when that request fails.
     */
    private AdapterDataItem     weatherCard;
    /**
     * refreshListAds reads a disposed value here as the end of the weather request, successful or
     * not. postWeatherRequest starts a new request only when this is null or disposed.
     */
    private Disposable          weatherRequestDisposable;
    private Disposable          weatherCardDisposable;
    private Disposable                         singleChannelDisposable;
    /**
     * Holds tagged Retrofit calls. isPending and cancel work by tag, and onDestroy cancels all of
     * them.
     */
    private CompositeCall                      requestCache;
    /**
     * Read-state repository. It is started and stopped from onResume and onPause and destroyed in
     * onDestroy, and its model is set as the adapter's data handler.
     */
    private MvpBase presenter;

    /**
     * Runs on every load-state change of the adapter. It drives the progress bar, hands the change
     * to onLoadStarted, onLoadCanceled or onLoadFinished, and shows the warning page when the new
     * state is an error or empty.
     */
    private StatefulAdapter.OnLoadStateChangeListener adapterListener =
            new StatefulAdapter.OnLoadStateChangeListener()
            {
                @Override
                public void onLoadStateChanged(
                        StatefulAdapter.LoadState oldState,
                        StatefulAdapter.LoadState newState)
                {
                    Logger.logDebug(logTag, "[onNotifyDataUpdate] ", position, ", ", newState);
                    // Progress stays visible while loading, and also while coverAdShown is set and
                    // getUserVisibleHint() holds; every other case hides it.
                    if ((getUserVisibleHint() && coverAdShown) || newState.isProgressing()) {
                        setProgressVisible(true);
                    } else {
                        setProgressVisible(false);
                    }
                    // At most one of the three handlers runs for a change. A state that is not
                    // progressing, cancelled or finished only updates the progress bar and the
                    // warning page.
                    if (newState.isProgressing()) {
                        onLoadStarted(oldState, newState);
                    } else if (newState.isCancel()) {
                        onLoadCanceled(oldState, newState);
                    } else if (newState.isFinished()) {
                        onLoadFinished(oldState, newState);
                    }
                    // This runs after the handler, so the warning page follows newState even when
                    // a handler has just posted new requests.
                    setWarningPageVisible(newState.isError() || newState.isEmpty());
                }
            };

    /**
     * Called by the suddenly-live source when it wants fresh data. postSuddenlyLiveRequest posts a new
     * live-news request unless one is already pending. Unit.INSTANCE is returned only to satisfy
     * the Kotlin function type.
     */
    private Function1<VideoBean, Unit> onVideoRefresh = new Function1<VideoBean, Unit>()
    {
        @Override
        public Unit invoke(VideoBean bean)
        {
            postSuddenlyLiveRequest();
            return Unit.INSTANCE;
        }
    };

    /**
     * Set as the live-video source's selection listener. loadVideoDetail fetches the selected
     * video again, then either replaces its row or drops it from the live list.
     */
    private Function1<VideoBean, Unit> onVideoSelected = new Function1<VideoBean, Unit>()
    {
        @Override
        public Unit invoke(VideoBean bean)
        {
            loadVideoDetail(bean);
            return Unit.INSTANCE;
        }
    };

    /**
     * Handles clicks inside coverage-list rows. Both callbacks ignore the click unless the
     * fragment lifecycle is RESUMED, so a click during pause or teardown launches no screen.
     */
    private CoverageListViewHolder.OnCoverageClickListener coverageListener =
            new CoverageListViewHolder.OnCoverageClickListener()
            {
                @Override
                public void onCoverageClicked(CoverageListBean coverage)
                {
                    if (Lifecycle.State.RESUMED != getLifecycle().getCurrentState()) {
                        return;
                    }
                    openCoverage(getActivity(), coverage);
                }

                @Override
                public void onNewsClicked(CoverageListBean coverage, CoverageNewsBean news)
                {
                    if (Lifecycle.State.RESUMED != getLifecycle().getCurrentState()) {
                        return;
                    }
                    Activity activity = getActivity();
                    String coverageType = getString(R.string.ga_menu_type_o);
                    // List name used for tracking. For example, coverage title "Storm" with a
                    // ga_menu_type_o string of "X" gives "StormX".
                    String listName = String.format("%s%s", coverage.getTitle(), coverageType);
                    // Data type 1 opens the news pager, 2 the video player and 3 a fullscreen
                    // album. Any other type does nothing.
                    switch (news.getDataType()) {
                        case 1: {
                            // Only the coverage's type-1 entries go into the pager, so the pager
                            // pages through that coverage's news and skips its videos and albums.
                            List<CoverageNewsBean> newsItems = kotlin.collections.CollectionsKt.filter(
                                    coverage.getNews(),
                                    new Function1<CoverageNewsBean, Boolean>()
                                    {
                                        @Override
                                        public Boolean invoke(CoverageNewsBean item)
                                        {
                                            return 1 == item.getDataType();
                                        }
                                    });
                            if (newsItems.size() <= 0) {
                                // oops... no news
                                return;
                            }
                            List<TrimmedNewsBean> trimmedNewsList =
                                    CoverageNewsConverter.toTrimmedNewsBeans(newsItems);
                            // Finds where the clicked entry sits in the filtered list by id and
                            // type, so the pager opens on the item that was tapped.
                            final int position = NewsListFinder.INSTANCE.indexOfNews(
                                    trimmedNewsList,
                                    news.getId(),
                                    news.getType());
                            // prepare arguments
                            Bundle args = NewsContentPagerActivity.ArgsBuilder
                                    .create(trimmedNewsList)
                                    .withM1Title(pageTitle)
                                    .withM2Title(tab.getTitle())
                                    .withTitle(coverage.getTitle())
                                    .withCoverage(CoverageListConverter.toCoverageBean(coverage))
                                    .withSubMenuId(coverage.getId())
                                    .withM1Json(getMenuIdString())
                                    .withPosition(position)
                                    .withFocusId(news.getId())
                                    .withListName(listName)
                                    .build();
                            // openNewsContent also records the clicked id in readRecord.
                            openNewsContent(activity, args, news.getId());
                        }
                        break;
                        case 2: {
                            // start video player
                            VideoBean video = CoverageNewsConverter.toVideoBean(news);
                            // Slash-joined screen name. For example, page "News", tab "Top", list
                            // "StormX" and video type "V" give "News/Top/StormX/V".
                            String gaScreenName = String.format(
                                    "%s/%s/%s/%s",
                                    pageTitle,
                                    tab.getTitle(),
                                    listName,
                                    getString(R.string.ga_video_type_video));
                            Intent intent = ActivityLauncher.buildVideoPlayerIntent(
                                    activity, 6, video.getId());
                            intent.putExtra(
                                    "net.lantetix.ETStarCN.GaScreenName",
                                    gaScreenName);
                            activity.startActivity(intent);
                        }
                        break;
                        case 3: {
                            // open fullscreen album
                            AlbumBean album = CoverageNewsConverter.toAlbumBean(news);
                            // Built like the video screen name, but the last part is the
                            // ga_screen_album string.
                            String gaScreenName = String.format(
                                    "%s/%s/%s/%s",
                                    pageTitle,
                                    tab.getTitle(),
                                    listName,
                                    getString(R.string.ga_screen_album));
                            Intent intent = new Intent(getActivity(), FullscreenActivity.class);
                            intent.putExtras(FullscreenActivity.Builder.of(album)
                                    .setMainTitle(pageTitle)
                                    .setSecondaryTitle(tab.getTitle())
                                    .setBackToPrevious(true)
                                    .setGaScreenName(gaScreenName)
                                    .build());
                            activity.startActivity(intent);
                        }
                        break;
                    }
                }
            };

    /**
     * Dispatches child clicks by adapter data type: 11 is a sub-channel chip, 0 an ad, 41 a live
     * video, 20 a news item, 60 a tag, and 80 opens the parent's single channel under the small
     * weather card event. Other types are ignored.
     */
    private DataAdapter.OnItemChildClickListener itemClickListener =
            new DataAdapter.OnItemChildClickListener()
            {
                @Override
                public void onItemChildClick(View sender, int position, AdapterDataItem item)
                {
                    Activity activity = getActivity();
                    // Every branch below needs an Activity to start a screen, so clicks that
                    // arrive after detach or while the Activity is finishing are only logged.
                    if (activity == null || activity.isFinishing()) {
                        Logger.logWarn(logTag, "[onItemClick] not attached to Activity");
                        return;
                    }

                    Logger.logDebug(logTag, "[onItemClick] ", item.getAdapterDataType());
                    long adapterDataType = item.getAdapterDataType();
                    if (11L == adapterDataType) {
                        final SubChannelBean subChannel = (SubChannelBean) item.getBean();
                        LauncherBean launcher = SubChannelMapper.toNewsItemFromChannel(
                                subChannel,
                                false);
                        // A chip first tries to reopen the parent's current single channel. Only
                        // when that does not happen is the chip routed as a generic link.
                        if (!openSingleNewsChannel(
                                activity, launcher.getFeatureType(), subChannel)) {
                            // Only INSIDE links get a subtitle path. For example, page "News", tab
                            // "Top", menu type "A", title "Sports" and sub-channel suffix "S" give
                            // "News/Top/A/SportsS".
                            if (FeatureRouter.FeatureType.INSIDE == launcher.getFeatureType()) {
                                launcher.setSubtitle(String.format(
                                        "%s/%s/%s/%s%s",
                                        pageTitle,
                                        tab.getTitle(),
                                        getString(R.string.ga_menu_type_a),
                                        launcher.getTitle(),
                                        getString(R.string.ga_sub_channel)));
                            }
                            openChannelLink(launcher);
                        }
                    } else if (0L == adapterDataType) {
                        AdBean ad = (AdBean) item.getBean();
                        openAd(activity, ad);
                    } else if (41L == adapterDataType) {
                        VideoBean video = (VideoBean) item.getBean();
                        openVideo(activity, video);
                    } else if (20L == adapterDataType) {
                        // The pager list is built on the first news click after a change. With no
                        // news loaded the cache is cleared and the click returns; with news but an
                        // empty cache, the cache is rebuilt from newsList with flip ads inserted.
                        if (newsList == null || newsList.isEmpty()) {
                            // news not loaded
                            onFlipAdsChanged();
                        } else if (trimmedNewsList.isEmpty()) {
                            // interleave ads
                            List<TrimmedNewsBean> basicNewsList =
                                    NewsItemMapper.toTrimmedNewsBeans(newsList);
                            trimmedNewsList = insertAds(basicNewsList);
                        }

                        if (trimmedNewsList.size() <= 0) {
                            // oops... no news
                            return;
                        }

                        // For type 20 the bean is a NewsItemBean. Its position is looked up in the
                        // list with ads inserted, so ads placed before it shift the index the
                        // pager opens on.
                        NewsItemBean selected = (NewsItemBean) item.getBean();

                        // prepare arguments
                        Bundle args = NewsContentPagerActivity.ArgsBuilder
                                .create(trimmedNewsList)
                                .withM1Title(pageTitle)
                                .withM2Title(tab.getTitle())
                                .withTitle(tab.getTitle())
                                .withSubMenuId(tab.getId())
                                .withM2Ad1Code(tab.getAd1Code())
                                .withM1Json(getMenuIdString())
                                .withPosition(NewsListFinder.INSTANCE.indexOfNews(
                                        trimmedNewsList,
                                        selected.getId(),
                                        selected.getType()))
                                .build();
                        openNewsContent(activity, args, selected.getId());
                    } else if (60L == adapterDataType) {
                        TagBean tag = (TagBean) item.getBean();
                        LauncherBean launcher = TagMapper.toNewsItem(tag);
                        // The tag opens as a link first; the tracking event is logged after it.
                        openChannelLink(launcher);
                        // ga tracking
                        String gaScreenName = String.format(
                                "%s/%s", getString(R.string.ga_menu_type_a), tag.getTitle());
                        Analytics2.logEvent(getString(R.string.ga_coverage_tag_keyword), gaScreenName);
                    } else if (80L == adapterDataType) {
                        // The channel arrives asynchronously from the parent fragment. The
                        // previous subscription is removed from disposables first, so repeated
                        // taps leave only the latest one tracked there.
                        SingleChannelSource provider = getParentActivity();
                        if (provider != null) {
                            disposables.remove(singleChannelDisposable);
                            singleChannelDisposable = provider.channelObservable()
                                    .subscribe(new Consumer<SingleChannelBean>()
                                    {
                                        @Override
                                        public void accept(SingleChannelBean channel)
                                        {
                                            // ga tracking
                                            String gaScreenName = getString(R.string.ga_weather_small_card);
                                            Analytics2.logEvent(gaScreenName, null);

                                            openSingleChannel(
                                                    activity,
                                                    8,
                                                    channel);
                                        }
                                    }, new Consumer<Throwable>()
                                    {
                                        @Override
                                        public void accept(Throwable error)
                                        {
                                            // On failure the user gets a short toast and the error
                                            // is logged; no screen is opened.
                                            Toast.makeText(
                                                    getContext(),
                                                    R.string.weather_api_fail_message,
                                                    Toast.LENGTH_SHORT).show();
                                            Logger.logError(
                                                    logTag,
                                                    "Get weather error: ",
                                                    error.getMessage());
                                        }
                                    });
                            disposables.add(singleChannelDisposable);
                        } else {
                            Logger.logError(logTag, "Can't found weather provider");
                        }
                    }
                }
            };

    /**
     * Tells the live-video controller when a live-video row, or a below-video ad whose video is
     * visible, enters or leaves the window. The ad check runs first, so a row counts as one or the
     * other and never both.
     */
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener()
    {
        @Override
        public void onChildViewAttachedToWindow(View view)
        {
            // The controller exists only when live video is enabled, so nothing is done without
            // it.
            if (!suddenlyLiveEnabled) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (isAdBelowVideo(holder)) {
                suddenlyLiveController.onVipStart();
            } else if (isLiveVideo(holder)) {
                suddenlyLiveController.onLiveStart();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view)
        {
            if (!suddenlyLiveEnabled) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (isAdBelowVideo(holder)) {
                suddenlyLiveController.onVipEnd();
            } else if (isLiveVideo(holder)) {
                suddenlyLiveController.onLiveEnd();
            }
        }

        /**
         * check if the view is BELOW_VIDEO advertisement.
         * @param holder view holder to check
         * @return true if the view is BELOW_VIDEO advertisement
         */
        private boolean isAdBelowVideo(RecyclerView.ViewHolder holder)
        {
            // The view type is compared with the enum ordinal, so this depends on the adapter
            // using ItemType ordinals as its view types.
            if (holder != null
                    && holder.getItemViewType()
                               == DataAdapter.ItemType.ITEM_TYPE_AD_BELOW_VIDEO.ordinal()) {
                // found a BELOW_VIDEO advertisement
                View itemView = holder.itemView.findViewById(R.id.ad_view);
                if (itemView instanceof ETAdInRead
                        && ((ETAdInRead) itemView).isVideoVisible()) {
                    // check if the video is inside the ad
                    return true;
                }
            }
            return false;
        }

        // True for rows whose view type is the live-video ordinal; a null holder gives false.
        private boolean isLiveVideo(RecyclerView.ViewHolder holder)
        {
            return holder != null && holder.getItemViewType() == DataAdapter.ItemType.ITEM_TYPE_LIVE_VIDEO.ordinal();
        }
    };

    // provides list of Suddenly Live
    private ItemListProvider<AdapterDataItem> liveVideoProvider =
            new ItemListProvider<AdapterDataItem>()
            {
                @Override
                public List<AdapterDataItem> getItems()
                {
                    // Returns null once the adapter is missing or released, so the video adapter
                    // stops reading the live list.
                    if (hasAdapterData()) {
                        return liveVideoList;
                    }
                    return null;
                }

                @Override
                public AdapterDataItem getCurrentItem()
                {
                    // The current live item is the first one in the list, or null when the list is
                    // null or empty.
                    List<AdapterDataItem> items = getItems();
                    if (items != null && items.size() > 0) {
                        return items.get(0);
                    }
                    return null;
                }
            };

    // provides list of Adapter items
    private ItemListProvider<AdapterDataItem> adapterProvider =
            new ItemListProvider<AdapterDataItem>()
            {
                @Override
                public List<AdapterDataItem> getItems()
                {
                    // The rows come straight from the adapter, so the video adapter sees exactly
                    // what is displayed.
                    if (hasAdapterData()) {
                        return ((NewsAdapter) adapter).getItems();
                    }
                    return null;
                }

                @Override
                public AdapterDataItem getCurrentItem()
                {
                    if (hasAdapterData()) {
                        // The current item is the adapter's first row.
                        return ((NewsAdapter) adapter).getItem(0);
                    }
                    return null;
                }
            };

    /**
     * Returns type 5 when the tab title contains the tab_lemon_title string and 1 otherwise. For
     * example, any title that includes that text gives 5.
     */
    @Override
    protected short getTabType()
    {
        return tab.getTitle().contains(getString(R.string.tab_lemon_title)) ? (short) 5 : (short) 1;
    }

    @Override
    protected StatefulAdapter createAdapter()
    {
        return createNewsAdapter();
    }

    /**
     * Attaches this fragment's load-state, child-click and coverage listeners. An override must
     * attach them as well, or loading, clicks and coverage navigation stop reacting.
     */
    protected NewsAdapter createNewsAdapter()
    {
        NewsAdapter adapter = new NewsAdapter(ImageLoader.Companion.forFragment(this));
        adapter.setLoadStateListener(adapterListener);
        adapter.setOnItemChildClickListener(itemClickListener);
        adapter.setCoverageListener(coverageListener);
        return adapter;
    }

    /**
     * Builds everything the later callbacks rely on. It reads adapter near the end, so the adapter
     * must already be set when super.onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate has read the position that logTag carries.
        dataSource = new FeedModel(logTag);

        setHasOptionsMenu(true);

        // prepare context
        Context context = getContext();
        // With no context, setup stops here, before the APIs, disposables, request cache and
        // presenter are created.
        if (context == null) {
            return;
        }

        // common parts
        IEtRetrofitApi retrofitApi = ProviderRegistry.INSTANCE.getRetrofitApi();
        ApiConfigProvider apiProvider = ProviderRegistry.INSTANCE.getAppData();
        // Bound to this fragment's lifecycle so its subscriptions follow the fragment's lifecycle.
        disposables = new EtCompositeDisposable(new CompositeDisposable(), getLifecycle());
        requestCache = new CompositeCall();

        // prepare APIs
        videoApi = new BobutingApi(logTag, retrofitApi, apiProvider);
        liveNewsApi = new NewsApi(logTag, retrofitApi, apiProvider);

        // read arguments
        Bundle arguments = getArguments();
        // The fragment must be created with arguments. The keys read are "m1_json", the MenuId key
        // (default 0) and the IsMainNews key (default false).
        m1Json = arguments.getString("m1_json");
        menuId = arguments.getLong("net.lantetix.ETStarCN.MenuId", 0);
        final boolean isMainNews = arguments.getBoolean("net.lantetix.ETStarCN.IsMainNews", false);
        // The fixed prefix joined with hashCode keeps this instance's live-request tag apart from
        // other instances' tags.
        liveRequestKey = AppUtils.INSTANCE.joinTags("news_suddenly_live", hashCode());

        // Both features need the same three things: main-news arguments, a focus tab and list type
        // "a".
        weatherEnabled = suddenlyLiveEnabled = isMainNews && tab.isFocus()
                && "a".equals(listType);

        // suddenly live videos
        if (suddenlyLiveEnabled) {
            // Wiring: the source reports selections and changes back to this fragment, the
            // controller drives the player from that source, and the playback timer receives the
            // controller's callbacks and reports each ready video to onVideoPlayed.
            suddenlyLiveSource = new SuddenlyLiveManagerImpl();
            suddenlyLiveSource.setVideoSelectedListener(onVideoSelected);
            suddenlyLiveSource.setVideoChangedListener(onVideoRefresh);
            videoPlayer = new EtVideoPlayer(context);
            suddenlyLiveController = new SuddenlyLiveAdapterControllerImpl(
                    getLifecycle(), videoPlayer, suddenlyLiveSource);
            playbackController = new VideoPlaybackTimer();
            playbackController.setListener(new VideoPlaybackTimer.PlaybackListener()
            {
                @Override
                public void onVideoReady(VideoBean video, boolean isTimeout)
                {
                    onVideoPlayed(video, isTimeout);
                }
            });
            suddenlyLiveController.setCallback(playbackController);
            // Live videos reach the feed through this supplier, which returns whatever
            // liveVideoList holds when the feed is built.
            dataSource.setExtraItems(
                    new kotlin.jvm.functions.Function0<List<AdapterDataItem>>()
                    {
                        @Override
                        public List<AdapterDataItem> invoke()
                        {
                            return liveVideoList;
                        }
                    });
        }

        // weather elements
        if (weatherEnabled) {
            // prepare weather module
            final LocationManager locationManager = (LocationManager)
                    getContext().getSystemService(Context.LOCATION_SERVICE);
            // The geocoder uses the Taiwan locale, so the address lookup uses that locale.
            final Geocoder geocoder = new Geocoder(getContext(), Locale.TAIWAN);
            final WeatherDayPeriodModel model = new WeatherDayPeriodModel(
                    logTag,
                    ProviderRegistry.INSTANCE.getPreference(),
                    new DayPeriodModel(logTag),
                    ProviderRegistry.INSTANCE.getStringRes());
            AddressRepository addressLookup = new AddressRepository(logTag,
                    new GeocoderModel(logTag),
                    new CommonFeatureApi(logTag,
                            ProviderRegistry.INSTANCE.getRetrofitApi(),
                            ProviderRegistry.INSTANCE.getAppData()));
            WeatherApiModel weatherApi = new WeatherApiModel(logTag,
                    ProviderRegistry.INSTANCE.getRetrofitApi(),
                    ProviderRegistry.INSTANCE.getAppData());
            WeatherCityModel defaultWeatherCity = new WeatherCityModel(logTag,
                    ProviderRegistry.INSTANCE.getPreference());
            weatherProvider = new WeatherRepository(logTag,
                    locationManager,
                    geocoder,
                    model,
                    addressLookup,
                    weatherApi,
                    defaultWeatherCity);
            // The weather header supplier returns weatherCard, which is null while no weather has
            // been loaded.
            dataSource.setHeader(
                    new kotlin.jvm.functions.Function0<AdapterDataItem>()
                    {
                        @Override
                        public AdapterDataItem invoke()
                        {
                            return weatherCard;
                        }
                    });
        }

        // These suppliers read the fields at build time rather than copying them, so later
        // assignments are picked up by the next buildFeed.
        dataSource.setItems(
                new kotlin.jvm.functions.Function0<List<NewsItemBean>>()
                {
                    @Override
                    public List<NewsItemBean> invoke()
                    {
                        return newsList;
                    }
                });
        dataSource.setCoverages(
                new kotlin.jvm.functions.Function0<List<CoverageListBean>>()
                {
                    @Override
                    public List<CoverageListBean> invoke()
                    {
                        return coverageList;
                    }
                });
        dataSource.setAds(
                new kotlin.jvm.functions.Function0<List<AdBean>>()
                {
                    @Override
                    public List<AdBean> invoke()
                    {
                        return listAds;
                    }
                });
        // The footer supplier returns chipsItem, which holds the sub-channel chips (a type-10
        // list bean), not weather data.
        dataSource.setFooter(
                new kotlin.jvm.functions.Function0<AdapterDataItem>()
                {
                    @Override
                    public AdapterDataItem invoke()
                    {
                        return chipsItem;
                    }
                });

        // reading data preparation
        presenter = new HaveReadRepository(
                logTag,
                new MediaModelHub(),
                ProviderRegistry.INSTANCE.getDataBase().haveReadDao());
        NewsAdapter newsAdapter = (NewsAdapter) adapter;
        newsAdapter.setDataHandler(presenter.getModel());

        // make sure load ads
        reloadAds();
    }

    /**
     * The view can be rebuilt while the adapter and its data stay in the fragment. If a load has
     * already finished, the progress bar is hidden at once.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // inflate layout
        RelativeLayout root = (RelativeLayout) inflater.inflate(
                R.layout.fragment_channel, container, false);
        final Activity activity = getActivity();

        // initialize progress
        progressBar = (ProgressBar) root.findViewById(R.id.pager_progressBar);
        NewsAdapter newsAdapter = (NewsAdapter) adapter;
        if (newsAdapter.getLoadState().isFinished()) {
            setProgressVisible(false);
        }

        // initialize RecyclerView
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The attach listener is added on each view creation and removed in onDestroyView, so a
        // discarded RecyclerView stops calling into the controller.
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
        if (suddenlyLiveEnabled) {
            // set video adapter
            RecyclerVideoAdapter videoAdapter = new RecyclerVideoAdapter(
                    recyclerView,
                    adapterProvider,
                    liveVideoProvider);
            suddenlyLiveController.setAdapter(videoAdapter);
        }

        Resources res = activity.getResources();
        final int edgeSpacing = res.getDimensionPixelSize(R.dimen.list_edge_spacing);
        final int itemSpacing = res.getDimensionPixelSize(R.dimen.basic_margin_x3);
        SpacingDecoration spacingDecoration = new SpacingDecoration();
        spacingDecoration.setItemMargins(
                edgeSpacing,
                itemSpacing,
                edgeSpacing,
                itemSpacing);
        // set spacing between group items
        spacingDecoration.setBottomSpacing(res.getDimensionPixelSize(R.dimen.list_group_spacing));
        spacingDecoration.setSpacingProvider(
                new SpacingDecoration.SpacingProvider()
                {
                    @Override
                    public boolean isSpacingBeforeDisabled(int position)
                    {
                        // Drops the gap before the chips row, found by equality with chipsItem.
                        // With no chips loaded it returns false for every row.
                        return chipsItem != null && chipsItem.equals(
                                ((NewsAdapter) adapter).getItem(position));
                    }

                    @Override
                    public boolean isSpacingAfterDisabled(int position)
                    {
                        return false;
                    }
                }
        );

        recyclerView.addItemDecoration(spacingDecoration);
        // The adapter is set after the decoration, so the first layout already has the spacing.
        recyclerView.setAdapter(adapter);

        // initialize warning page if necessary
        initWarningPage(root);

        Logger.logWarn(logTag, "onCreateView, pos:" + position + ", userVisibleHint: " + getUserVisibleHint());

        // done!
        return root;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Syncs the live-video visibility and large-image mode each time the superclass onStart() runs.
        updateSuddenlyLiveVisibility();
        applyLargeImageMode();
    }

    /**
     * presenter.onStart pairs with presenter.onStop in onPause. A weather card that already exists
     * is only redrawn; otherwise a new weather request is posted, and postWeatherRequest skips it
     * if one is still running.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        presenter.onStart();

        if (weatherCard != null) {
            // refresh the weather card from the current weather
            updateWeatherCard();
        } else {
            // no local weather data, request it
            postWeatherRequest();
        }
    }

    @Override
    public void onPause()
    {
        presenter.onStop();

        // Both weather subscriptions are handed to the lifecycle-bound container when the fragment
        // pauses.
        disposables.addAll(weatherRequestDisposable, weatherCardDisposable);

        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        // Removed before super.onDestroyView, while recyclerView still refers to this view's list.
        recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);

        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancels every tagged Retrofit call, including the live-news and video-detail requests,
        // and stops the playback timer when live video created it.
        presenter.onDestroy();

        // stop all requests
        requestCache.cancelAll();
        if (playbackController != null) {
            playbackController.stopTicking();
        }
    }

    /**
     * Redraws the weather row in place. If the current weather equals the bean already in the row,
     * the row is notified with payload 1; otherwise the bean is replaced and the row is fully
     * rebound. On error the row is notified with payload 1 as well.
     */
    private void updateWeatherCard()
    {
        if (!weatherEnabled) {
            // no weather support
            return;
        }
        if (null == weatherProvider || null == weatherCard) {
            // no provider or no weather card
            return;
        }
        // A null item list means no feed has been built yet, so there is no row to update.
        if (((NewsAdapter) adapter).getItems() == null) {
            // no items...
            return;
        }

        disposables.remove(weatherCardDisposable);
        weatherCardDisposable = weatherProvider.getCurrentWeather()
                .subscribe(new Consumer<DailyWeatherBean>()
                {
                    @Override
                    public void accept(DailyWeatherBean weather)
                    {
                        // indexOfWeather returns -1 when the current feed has no weather row, for
                        // example when the header was null at build time.
                        int index = ((NewsAdapter) adapter).indexOfWeather();
                        if (index == -1) {
                            // no weather...
                            return;
                        }
                        List<AdapterDataItem> items = ((NewsAdapter) adapter)
                                .getItems();
                        // For example, if the row still holds an older bean that differs from the
                        // new weather, the bean is swapped and the whole row is rebound.
                        if (weather.equals(items.get(index).getBean())) {
                            ((NewsAdapter) adapter).notifyItemChanged(index, 1);
                        } else {
                            items.set(index, weather);
                            ((NewsAdapter) adapter).notifyItemChanged(index);
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable error)
                    {
                        int index = ((NewsAdapter) adapter).indexOfWeather();
                        if (index == -1) {
                            // no weather...
                            return;
                        }
                        ((NewsAdapter) adapter).notifyItemChanged(index, 1);
                    }
                });
        disposables.add(weatherCardDisposable);
    }

    /**
     * Runs only on a real transition into progressing, so a repeated notification with the same
     * state posts nothing. The four requests run in parallel, and refreshListAds builds the feed
     * once the enabled ones have reported.
     */
    private void onLoadStarted(
            StatefulAdapter.LoadState oldState, StatefulAdapter.LoadState newState)
    {
        if (oldState != newState) {
            // request news list
            postListRequest();

            loadListAds();

            // request suddenly live videos
            postSuddenlyLiveRequest();

            // request weather
            postWeatherRequest();
        }
    }

    /**
     * Clears the tracked subscriptions, cancels the list-ad, live-news and video-detail calls by
     * their tags, and stops the refresh indicator.
     */
    private void onLoadCanceled(
            StatefulAdapter.LoadState oldState, StatefulAdapter.LoadState newState)
    {
        // reset state
        disposables.clear();
        // cancel pending requests
        requestCache.cancel(listAdTag);
        requestCache.cancel(liveRequestKey);
        // Same fixed tag that loadVideoDetail uses.
        requestCache.cancel("bobuting_005");
        setRefreshing(false);
    }

    /**
     * A finished load only ends the refresh indicator; the feed itself is built by refreshListAds.
     */
    private void onLoadFinished(
            StatefulAdapter.LoadState oldState, StatefulAdapter.LoadState newState)
    {
        setRefreshing(false);
    }

    // requests news list, chips and coverages
    private void postListRequest()
    {
        // Without a url or a context, newsList is set to null. refreshListAds then keeps waiting
        // and no feed is built from this tab.
        if (TextUtils.isEmpty(tab.getUrl())) {
            Logger.logError(logTag, "[postListRequest] no m2 url...");
            setNewsList(null);
            return;
        }
        if (getContext() == null) {
            Logger.logError(logTag, "[postListRequest] no context...");
            setNewsList(null);
            return;
        }
        // Clearing first makes refreshListAds wait for this response even if an older list exists.
        // Because of this, setNewsList will see any non-null result as changed and clear the
        // flip-ad pager cache.
        newsList = null;

        disposables.remove(newsRequestDisposable);
        // The request is keyed by this tab's position and url. Chips, coverages and news all come
        // from the same response.
        newsRequestDisposable = liveNewsApi.getService().getNewsItem(position, tab.getUrl())
                .subscribe(new Consumer<NewsFocusBean>()
                {
                    @Override
                    public void accept(NewsFocusBean newsFocusBean)
                    {
                        List<SubChannelBean> chips = newsFocusBean.getSubChannels();
                        // The chip row comes from the same response as the news and coverages, and
                        // is stored in chipsItem, which is used as the footer.
                        chipsItem = new AdapterDataListBean(
                                10, chips);
                        coverageList = newsFocusBean.getCoverageLists();
                        setNewsList(newsFocusBean.getNews());
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable error)
                    {
                        // An empty list rather than null, so refreshListAds is no longer blocked
                        // on news after a failure.
                        setNewsList(Collections.<NewsItemBean>emptyList());
                    }
                });
        disposables.add(newsRequestDisposable);
    }

    /**
     * Clears the pager cache when the list changed, stores the new list and then tries to rebuild
     * the feed.
     */
    private void setNewsList(List<NewsItemBean> newsList)
    {
        if (isNewsListChanged(this.newsList, newsList)) {
            onFlipAdsChanged();
        }
        this.newsList = newsList;

        refreshListAds();
    }

    /**
     * The pager can call this before onCreate. At that point suddenlyLiveEnabled still holds its
     * default false, so nothing reaches the controller.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        updateSuddenlyLiveVisibility();
    }

    /**
     * Passes the current getUserVisibleHint() result to the suddenly-live controller as
     * visible or invisible.
     */
    private void updateSuddenlyLiveVisibility()
    {
        if (suddenlyLiveEnabled) {
            if (getUserVisibleHint()) {
                suddenlyLiveController.onVisible();
            } else {
                suddenlyLiveController.onInvisible();
            }
        }
    }

    /**
     * setLargeImageMode returns true only when the mode actually changes, so the full rebind
     * happens only on a switch.
     */
    private void applyLargeImageMode()
    {
        // large image load/display
        boolean largeImage = ProviderRegistry.INSTANCE.getPreference()
                .getAppPreference().isDisplayLargeNewsMode();

        NewsAdapter newsAdapter = (NewsAdapter) adapter;
        if (newsAdapter.setLargeImageMode(largeImage)) {
            // image mode changed, refresh all items
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the suddenly-live request.
     */
    private void postSuddenlyLiveRequest()
    {
        if (!suddenlyLiveEnabled) {
            // no suddenly live
            return;
        }

        // Only one live request per tag is in flight; another call while one is pending is
        // dropped.
        if (requestCache.isPending(liveRequestKey)) {
            // already posted...
            return;
        }

        if (getContext() == null) {
            Logger.logError(logTag, "[postSuddenlyLiveRequest] no context...");
            return;
        }
        // Null marks the live list as loading, so refreshListAds waits for this response.
        liveVideoList = null;

        liveNewsApi.loadLiveNews(
                liveRequestKey,
                requestCache,
                new Callback<LiveNewsRespVo>()
                {
                    @Override
                    public void onResponse(
                            Call<LiveNewsRespVo> call,
                            Response<LiveNewsRespVo> response)
                    {
                        // Retrofit gives a null body for a non-success HTTP response, and
                        // buildLiveVideos treats null as a failure.
                        setLiveNews(response.body());
                    }

                    @Override
                    public void onFailure(
                            Call<LiveNewsRespVo> call, Throwable t)
                    {
                        setLiveNews(null);
                    }
                });
    }

    /**
     * Loads the weather card.
     */
    private void postWeatherRequest()
    {
        if (!weatherEnabled) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            Logger.logError(logTag, "[postWeatherRequest] no context...");
            return;
        }

        // Only one weather request runs at a time. While weatherRequestDisposable is still live,
        // this call only drops the card subscription.
        disposables.remove(weatherCardDisposable);
        if (weatherRequestDisposable == null || weatherRequestDisposable.isDisposed()) {
            // Clearing the card means the next rebuild has no weather header until the new weather
            // arrives.
            weatherCard = null;
            weatherRequestDisposable = weatherProvider.loadWeather()
                    .map(new Function<List<DailyWeatherBean>, DailyWeatherBean>()
                    {
                        @Override
                        public DailyWeatherBean apply(List<DailyWeatherBean> weatherBeanList)
                        {
                            // The list is reduced to a single day's weather through
                            // firstOrDefaultWeather.
                            return DailyWeatherKt.firstOrDefaultWeather(weatherBeanList);
                        }
                    }).subscribe(new Consumer<DailyWeatherBean>()
                    {
                        @Override
                        public void accept(DailyWeatherBean weather)
                        {
                            weatherCard = weather;
                            refreshListAds();
                        }
                    }, new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(Throwable throwable)
                        {
                            // On failure weatherCard stays null, so the feed is rebuilt without a
                            // weather header.
                            refreshListAds();
                        }
                    });
            disposables.add(weatherRequestDisposable);
        }
    }

    /**
     * Stores the live videos and then tries to rebuild the feed.
     */
    private void setLiveNews(LiveNewsRespVo data)
    {
        liveVideoList = buildLiveVideos(data);
        // refresh RecyclerView
        refreshListAds();
    }

    /**
     * Keeps only the videos whose isVideoAlive is true. For example, three mapped videos with one
     * alive give a one-item list. A null response gives an empty list, never null, so
     * refreshListAds stops waiting.
     */
    private ArrayList<AdapterDataItem> buildLiveVideos(final LiveNewsRespVo data)
    {
        ArrayList<AdapterDataItem> supplemental;
        if (data == null) {
            supplemental = new ArrayList<>(1); // fetch failure
        } else {
            // build list and fill videos
            List<VideoBean> videos = LiveNewsVideoMapKt.toVideoBeans(data);
            supplemental = new ArrayList<>(videos.size());
            for (VideoBean video : videos) {
                if (video.isVideoAlive()) {
                    // live now
                    supplemental.add(video);
                }
            }
        }
        return supplemental;
    }

    /**
     * The single place where the feed is rebuilt. Each enabled source must have reported: list ads
     * non-null, live list non-null, weather request ended and news list non-null. Any missing
     * source returns early, so the last result to arrive triggers the build.
     */
    @Override
    protected void refreshListAds()
    {
        if (listAdEnabled && listAds == null) {
            // wait for ad list
            return;
        }
        if (suddenlyLiveEnabled && liveVideoList == null) {
            // wait for liveVideo list
            return;
        }
        if (weatherEnabled && !weatherRequestDisposable.isDisposed()) {
            // wait for weather
            return;
        }
        if (newsList == null) {
            // wait for news list
            return;
        }
        // The data is swapped in whole, so the adapter's rows are replaced by the new list.
        List<AdapterDataItem> adapterData = dataSource.buildFeed();
        ((NewsAdapter) adapter).swapData(adapterData);
        gaEventGate.run();

        // After each rebuild that includes a weather card, the weather source is asked to refresh
        // its weather.
        if (weatherCard != null) {
            weatherProvider.refreshWeather();
        }
    }

    /**
     * Logs a screen view only while the video is inside its live window. isTimeout selects the
     * ga_screen_count_after_5_secs name; otherwise ga_screen_play_and_count is used.
     */
    private void onVideoPlayed(VideoBean video, boolean isTimeout)
    {
        Context context = getContext();
        if (context == null) {
            // we have no context
            return;
        } else if (video == null) {
            // oops
            return;
        } else if (!isWithinLiveTime(video)) {
            // already off-air
            return;
        }

        String gaScreenName = isTimeout
                ? getString(R.string.ga_screen_count_after_5_secs)
                : getString(R.string.ga_screen_play_and_count);
        String gaMessage = String.format("%s/%s/%s/%s/%s",
                getString(R.string.ga_suddenly_live),
                gaScreenName,
                getString(R.string.ga_video_type_live),
                video.getId(),
                video.getTitle());
        Analytics2.logScreen(gaMessage);
    }

    /**
     * check if the video is within LiveTime
     * @param video video to check
     * @return true if now is after startTime, and before endTime
     */
    private boolean isWithinLiveTime(VideoBean video)
    {
        if (video == null) {
            return false;
        }

        // check if the video is already off-air
        final long startTime = video.getStartTime();
        final long endTime = video.getEndTime();
        final long now = DateTimeHelper.nowMillis();
        // The window is half-open. With start 1000 and end 2000, now 1000 is live and now 2000 is
        // not.
        return startTime <= now && now < endTime;
    }

    private void loadVideoDetail(final VideoBean video)
    {
        // The fixed tag "bobuting_005" is the same tag onLoadCanceled cancels; a new call under
        // it replaces nothing else.
        videoApi.loadFrBo005(
                video.getId(),
                "bobuting_005",
                requestCache,
                new Callback<FrBoBuTing005RespVo>()
                {
                    @Override
                    public void onResponse(
                            Call<FrBoBuTing005RespVo> call,
                            Response<FrBoBuTing005RespVo> response)
                    {
                        // get video bean
                        FrBoBuTing005RespVo data = response.body();
                        // The refreshed bean goes to replaceVideo, which requests a new live list
                        // instead if the video is no longer alive. A failed call removes the
                        // video.
                        VideoBean updated = VideoBeanMapper.toVideoBean(data);
                        // apply change
                        replaceVideo(video, updated);
                    }

                    @Override
                    public void onFailure(
                            Call<FrBoBuTing005RespVo> call, Throwable t)
                    {
                        // remove from list
                        removeVideo(video);
                    }
                });
    }

    /**
     * Finds the old bean among the adapter rows by equals and rebinds only that row. If it is not
     * found, for example because the feed was rebuilt meanwhile, nothing changes.
     */
    private void replaceVideo(VideoBean oldVideo, VideoBean newVideo)
    {
        if (!newVideo.isVideoAlive()) {
            // the video is no longer alive, let's refresh list
            postSuddenlyLiveRequest();
            return;
        }

        List<AdapterDataItem> items = ((NewsAdapter) adapter).getItems();
        int index = items.indexOf(oldVideo);
        if (index >= 0) {
            items.set(index, newVideo);
            ((NewsAdapter) adapter).notifyItemChanged(index);
        }
    }

    private void removeVideo(VideoBean video)
    {
        // The manager holds no list: the video leaves the live list and the feed is rebuilt.
        if (liveVideoList != null && liveVideoList.remove(video)) {
            refreshListAds();
        }
    }

    /**
     * Cheap comparison: null against non-null, then size, then the first item only. Two empty
     * lists count as unchanged. So do two 20-item lists with equal first items, even if later
     * items differ.
     */
    private boolean isNewsListChanged(List<NewsItemBean> oldList, List<NewsItemBean> newList)
    {
        if (oldList == null) {
            return newList != null;
        } else {
            if (newList == null) {
                return true;
            } else if (oldList.size() != newList.size()) {
                return true;
            } else {
                // compare first news
                if (oldList.size() > 0
                        && !oldList.get(0).equals(newList.get(0))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clearing the cache makes the next news click rebuild the pager list with the current flip
     * ads.
     */
    @Override
    protected void onFlipAdsChanged()
    {
        trimmedNewsList.clear();
    }

    /**
     * Changes and returns the given list. Each ad is inserted at its own position, checked against
     * the original news count, in the order getFlipAds returns them. For example, 10 news with ads
     * at 2 and 5 put the second ad at index 5 of the already grown list, after four news.
     * Positions outside 0..newsCount are skipped.
     */
    private List<TrimmedNewsBean> insertAds(List<TrimmedNewsBean> trimmedNewsList)
    {
        List<AdBean> flipAds = getFlipAds();
        int adCount = flipAds == null || flipAds.isEmpty()
                ? 0 : flipAds.size();
        if (adCount == 0) {
            // no ad
            return trimmedNewsList;
        }

        int newsCount = trimmedNewsList.size();
        for (AdBean ad : flipAds) {
            int pos = ad.getPosition();
            if (pos >= 0 && pos <= newsCount) {
                TrimmedNewsBean trimmed = TrimmedNewsMapperKt
                        .toTrimmedNewsBean(new TrimmedNewsRespVo());
                trimmed.setAdBean(ad);
                trimmedNewsList.add(pos, trimmed);
            }
        }
        return trimmedNewsList;
    }

    /**
     * open single news channel if parameters are matched
     * @param subchannel SubChannelBean of the chip
     * @return true if opened SingleChannelActivity
     */
    private boolean openSingleNewsChannel(
            final Activity activity, FeatureRouter.FeatureType type, SubChannelBean subchannel)
    {
        if (!FeatureRouter.FeatureType.SINGLE_NEWS_CHANNEL.equals(type)) {
            // not a channel type
            return false;
        }
        SingleChannelSource provider = getParentActivity();
        if (provider != null) {
            SingleChannelBean newChannel = SubChannelMapper.toSingleChannelBean(subchannel);
            // try to open SingleChannelActivity
            SingleChannelBean currentChannel = provider.getChannel();
            if (currentChannel != null && isSameChannel(currentChannel, newChannel)) {
                openSingleChannel(activity, 8, currentChannel);
                return true;
            }
        }
        return false;
    }

    /**
     * The same reference is always equal. Otherwise both urls must be non-empty and equal; for
     * example, two distinct beans with empty urls do not match.
     */
    private boolean isSameChannel(SingleChannelBean channel1, SingleChannelBean channel2)
    {
        if (channel1 == channel2) {
            return true;
        } else if (channel1 == null || channel2 == null) {
            return false;
        } else if (TextUtils.isEmpty(channel1.getUrl())
                || TextUtils.isEmpty(channel2.getUrl())) {
            return false;
        } else {
            return channel1.getUrl().equals(channel2.getUrl());
        }
    }

    /**
     * Open Activity to render single channel
     * @param launchType launch type telling which view was clicked
     * @param channel SingleChannelBean of the channel
     */
    private void openSingleChannel(Activity activity, int launchType, SingleChannelBean channel)
    {
        // prepare arguments
        Bundle args = SingleChannelActivity.Builder.Companion.fromBean(channel)
                .setM1Title(pageTitle)
                .setM2Title(tab.getTitle())
                .setM1Json(getMenuIdString())
                .setLaunchType(launchType)
                .build();
        // launch activity
        Intent intent = new Intent(activity, SingleChannelActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    private void openAd(Activity activity, AdBean ad)
    {
        // The ad is opened by ActivityLauncher.openAdContent.
        ActivityLauncher.openAdContent(activity, ad);
    }

    /**
     * The player's tracking state is added to the intent only when the tracker holds this video's
     * id. The stream screen's result comes back through onActivityResult with request code 4103.
     */
    private void openVideo(Activity activity, VideoBean video)
    {
        // ga tracking
        String gaScreenName = String.format(
                "%s/%s",
                video.getId(),
                video.getTitle());
        Analytics2.logEvent(getString(R.string.ga_suddenly_live), gaScreenName);

        // open video
        Intent intent = ActivityLauncher.buildLiveStreamIntent(
                activity,
                0,
                video.getId(),
                getString(R.string.ga_suddenly_live),
                null,
                true,
                true);

        // populate video tracker state (if any)
        PlayerPvTracker.PlayerState state = videoPlayer.getPvTracker().getPlayerState();
        if (state.getVideoId() == video.getId()) {
            intent.putExtra(
                    "net.lantetix.ETStarCN.PvTrackerInfo",
                    state);
        }

        // start activity from result
        startActivityForResult(intent, 4103);
    }

    /**
     * Started from the Activity rather than the fragment, so request code 4097 is delivered to the
     * Activity; this fragment's onActivityResult only handles 4103.
     */
    private void openNewsContent(Activity activity, Bundle args, long newsId)
    {
        // prepare intent
        Intent intent = new Intent(activity, NewsContentPagerActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, 4097);

        // Records the opened news id in readRecord.
        readRecord.addReadId(newsId, true);
    }

    /**
     * show coverage list in CoverageActivity
     * @param coverage CoverageListBean to show
     */
    private void openCoverage(Activity activity, CoverageListBean coverage)
    {
        CoverageBean coverageBean = CoverageListConverter.toCoverageBean(coverage);
        Bundle args = CoverageActivity.CoverageIntentBuilder.Factory.create(coverageBean)
                .withM1Title(pageTitle).withM2Title(tab.getTitle()).withM1Json(getMenuIdString()).build();
        Intent intent = new Intent(activity, CoverageActivity.class);
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
        intent.putExtras(args);
        activity.startActivity(intent);

        // ga tracking
        String screenName = String.format("%s%s", coverage.getTitle(),
                getString(R.string.ga_menu_type_o));
        Analytics2.logEvent(getString(R.string.ga_browse_all), screenName);
    }

    /**
     * Stamps the page title, tab title and menu string onto the launcher before FeatureRouter
     * routes it, passing null as the second argument.
     */
    private void openChannelLink(LauncherBean launcher)
    {
        launcher.setDescription(pageTitle);
        launcher.setTag(tab.getTitle());
        launcher.setLabel(getMenuIdString());
        FeatureRouter.INSTANCE.select(getActivity(), null, launcher);
    }

    /**
     * Only RESULT_OK with request code 4103 is used. The returned state is copied into the tracker
     * only when its id matches the video the tracker holds, so a result for another video is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        if (resultCode != Activity.RESULT_OK) {
            // only process RESULT_OK case
            return;
        }
        if (requestCode == 4103) {
            // callback of live stream
            PlayerPvTracker.PlayerState state = (PlayerPvTracker.PlayerState) result.getParcelableExtra(
                    "net.lantetix.ETStarCN.PvTrackerInfo");
            if (state != null) {
                // populate state
                PlayerPvTracker<VideoBean> tracker = videoPlayer.getPvTracker();
                if (tracker.getPlayerState().getVideoId() == state.getVideoId()) {
                    tracker.setPlayerState(state);
                }
            }
        }
    }

    /**
     * True while an adapter exists and has not been released; the providers above return null
     * otherwise.
     */
    private boolean hasAdapterData()
    {
        return adapter != null
                && !((NewsAdapter) adapter).isReleased();
    }

    /**
     * For example, on the news menu the m1 JSON is returned; on any other menu the result is "".
     */
    private String getMenuIdString()
    {
        if (menuId == EtAppController.INSTANCE.getNewsMenuId()) {
            return m1Json;
        } else {
            return "";
        }
    }

    @Override
    public String getPageName()
    {
        // Fixed page name "a".
        return "a";
    }

    /**
     * Looks at the parent fragment, not the host Activity. It returns that fragment when it
     * implements SingleChannelSource and null otherwise, so callers must check for null.
     */
    private SingleChannelSource getParentActivity()
    {
        SingleChannelSource source = null;
        android.support.v4.app.Fragment parent = getParentFragment();
        // Null when the parent fragment (ChannelPagerFragment) does not implement
        // SingleChannelSource; callers must check for it.
        if (parent instanceof SingleChannelSource) {
            source = (SingleChannelSource) parent;
        }
        return source;
    }
}
