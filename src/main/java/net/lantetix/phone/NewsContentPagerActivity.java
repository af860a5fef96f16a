/*
 * Shows a swipeable pager of news items, one WebNewsFragment per TrimmedNewsBean from the launch
 * extras, with a bottom banner ad and a voice-play menu action. onCreate reads the extras, which
 * use the keys ArgsBuilder writes. It builds the adapter, resolves the start page from an optional
 * focus id, requests the bottom ad and then loads coverage data, whose trimmed news list replaces
 * the adapter's list and re-selects the previously shown item. Page changes update the title, log
 * swipe analytics, let pageLoader decide whether to re-request the ad, and recompute banner
 * visibility. ContentObservable forwards index selections from the bar to every live fragment,
 * which getItem registers and destroyItem removes.
 */
package net.lantetix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.helper.EventIds;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.mvp.contract.CoveragePresenter;
import net.lantetix.phone.mvp.repository.CoverageRepository;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.mvp.data.bean.CoverageBean;
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean;
import net.lantetix.phone.mvp.data.responsevo.PrimaryAdMapper;
import net.lantetix.phone.mvp.data.responsevo.PrimaryAdRespVo;
import net.lantetix.phone.mvp.model.AdGate;
import net.lantetix.phone.mvp.model.EveryNthGate;
import net.lantetix.phone.mvp.model.MediaModelHub;
import net.lantetix.phone.mvp.model.api.AdApi;
import net.lantetix.phone.mvp.model.api.AdApiModelImpl;
import net.lantetix.phone.mvp.model.api.CoverageApiClient;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.activity.VoicePageActivity;
import net.lantetix.phone.mvp.view.activity.VoicePlayerActivity;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.video.modules.PlayerStateBean;
import net.lantetix.phone.widget.EtAdImageView;
import net.lantetix.phone.widget.ShowcaseView;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.IndexListener;

/**
 * The base class supplies the voice helpers used here (initVoicePlayer, isVoiceAllowed,
 * isSupportVoicePlayer, isDisplayVoiceMode and the init observable accessors), and IndexListener
 * supplies onIndexSelected.
 */
public class NewsContentPagerActivity extends VoicePlayerActivity implements IndexListener {
    private static final String TAG = "NewsContentPagerActivity";
    /**
     * The tag carries this instance's hash code, so the in-flight check in loadBottomAd only
     * sees this activity's own bottom-ad request.
     */
    private final String adRequestTag = AppUtils.INSTANCE.joinTags("ad_bottom", Integer.valueOf(this.hashCode()));
    /**
     * Item id to open on, read from the extras. setupPager applies it once and then resets it to
     * 0, so later position corrections rely only on the previously shown item.
     */
    private long focusId;
    /**
     * Copied unchanged into every fragment's arguments.
     */
    private long nextItemId;
    /**
     * Filled from getLong with a default of 0, so onCreate never leaves it null. It is passed to
     * the fragments and to the voice page.
     */
    private Long subMenuId;
    private String title;
    /**
     * Both titles feed the fragments and the bottom-ad analytics label, and m2Title also replaces
     * an empty title.
     */
    private String m1Title;
    private String m2Title;
    /**
     * Defaults to true when the extra is missing. When false, onCreate makes no initial ad request
     * and hides the banner. The flag is also forwarded to each fragment.
     */
    private boolean adEnabled;
    /**
     * Ad unit code for the bottom banner. When it is null or empty, loadBottomAd returns at once.
     */
    private String m2Ad1Code;
    private String m1Json;
    private EtAdImageView adImageView;
    private NewsPagerAdapter pagerAdapter;
    /**
     * The ad currently shown in the banner. Null forces the banner to GONE and makes banner clicks
     * do nothing.
     */
    private AdBean adBean;
    /**
     * Index of the displayed page. It starts from the "position" extra, is corrected by the focus
     * id, and is read back from the pager after each setCurrentItem so it stays within range.
     */
    private int currentPosition = 0;
    /**
     * Id of the displayed item. It stays 0 until a bean is found, and onCreateOptionsMenu adds the
     * voice item only when this is above 0.
     */
    private long currentItemId = 0L;
    private boolean showPageCount;
    private WarningPageView warningPage;
    /**
     * Set to null in onDestroy, which is why onIndexSelected checks it first.
     */
    private ContentObservable contentObservable;
    /**
     * Starts true and is turned off by an adult-mask broadcast. Fragments read it only when they
     * are created, so pages built earlier keep the old value.
     */
    private boolean shouldShowAdultTips = true;
    private int launchType;
    private Bundle backToPreviousBundle;
    /**
     * Tracks ad calls by tag, so loadBottomAd can skip a duplicate request and onDestroy can
     * cancel every outstanding call.
     */
    private CompositeCall retrofitClient;
    /**
     * Holds the coverage subscription and is built with this activity's Lifecycle.
     */
    private EtCompositeDisposable disposables;
    private String listName;
    private String gaScreenName;
    /**
     * Kept so that showing a new voice-mode toast first cancels the one still on screen.
     */
    private Toast toast;

    /**
     * Clicks are ignored while the activity is finishing or when no ad has loaded. Otherwise the
     * current ad is opened through ActivityLauncher.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFinishing()) {
                return;
            }

            if (adBean == null) {
                return;
            }

            ActivityLauncher.openAdContent(NewsContentPagerActivity.this, adBean);
        }
    };

    /**
     * Number of page changes since the last onPause, where it is logged and reset to 0.
     */
    private int swipeCount = 0;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Do nothing
        }

        @Override
        public void onPageSelected(int position) {
            // The title is updated before the same-index check, so it is refreshed even when the
            // selected index has not changed.
            NewsContentPagerActivity.this.updateTitle(position);
            // Reselecting the current index logs no swipe and requests no ad.
            if (NewsContentPagerActivity.this.currentPosition == position) {
                return;
            }

            // getBeanAt returns null when the index is out of range. In that case currentItemId
            // keeps its previous value.
            TrimmedNewsBean newsBean = pagerAdapter.getBeanAt(position);
            if (newsBean != null) {
                NewsContentPagerActivity.this.currentItemId = newsBean.getId();
            }

            // Compared with the old currentPosition, which is only overwritten further down. For
            // example, moving from 2 to 3 logs the swipe-to-right label.
            String swipeDirection = position > currentPosition ?
                    getString(R.string.ga_label_pager_swipe_to_right) :
                    getString(R.string.ga_label_pager_swipe_to_left);
            Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android")
                    .setAction(getString(R.string.ga_action_pager_swipe)).setLabel(swipeDirection).build());
            ++swipeCount;

            // pageLoader decides for each position whether to re-request the banner. loadBottomAd
            // can still skip the call when there is no ad code or this tag's request is still
            // running.
            if (pageLoader.isAllowed(position)) {
                loadBottomAd();
            }

            // Stored before updateAdVisibility, because that method reads currentPosition to hide
            // the banner on ad pages.
            NewsContentPagerActivity.this.currentPosition = position;
            updateAdVisibility(View.VISIBLE);
        }

        @Override
        public void onPageScrollStateChanged(int position) {
            // Do nothing
        }
    };
    /**
     * Events whose "key_hash_code" equals this instance's hash code are ignored. Events without
     * the extra read as 0 and are handled.
     */
    private BroadcastReceiver closeAdultMaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            int hashCode = intent.getIntExtra("key_hash_code", 0);
            int myHashCode = NewsContentPagerActivity.this.hashCode();
            if (hashCode == myHashCode) {
                return;
            }
            String action = intent.getAction();
            Logger.logDebug(TAG, "[onReceive], receive event ", action, ", ", myHashCode);

            // The permanent and the temporary close actions both clear the flag, and any other
            // action leaves it unchanged.
            if ("event_id_close_adult_mask".equals(action)
                    || "event_id_close_adult_mask_temporarily".equals(action)) {
                shouldShowAdultTips = false;
            }
        }
    };

    private AdApi adApi;
    private AdGate pageLoader;

    /**
     * Order matters: pageLoader and the adapter must exist before pages are selected, and the
     * banner view must be found before any ad result is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_news_content);
        retrofitClient = new CompositeCall();
        disposables = new EtCompositeDisposable(new io.reactivex.disposables.CompositeDisposable(), getLifecycle());
        adApi = new AdApiModelImpl(
                TAG,
                ProviderRegistry.INSTANCE.getRetrofitApi(),
                ProviderRegistry.INSTANCE.getAppData());

        // The extras are dereferenced without a null check, so this activity must be started with
        // extras.
        Bundle args = getIntent().getExtras();
        title = args.getString("title");
        m1Title = args.getString("m1_title");
        m2Title = args.getString("m2_title");
        adEnabled = args.getBoolean("net.lantetix.ETStarCN.AdEnable", true);
        m2Ad1Code = args.getString("m2_ad1_code");
        currentPosition = args.getInt("position", 0);
        focusId = args.getLong("net.lantetix.ETStarCN.FocusId", 0L);
        subMenuId = args.getLong("net.lantetix.ETStarCN.SubMenuId", 0L);
        showPageCount = args.getBoolean("net.lantetix.ETStarCN.ShowPageCount", true);
        // Defaults to an empty string rather than null, and is passed to fragments and the voice
        // page.
        m1Json = args.getString("m1_json", "");
        // Resume position for playback, handed to the base class. Every fragment later reads it
        // back through getInitObservable.
        long seekPosition = args.getLong("net.lantetix.ETStarCN.ContinuePlayPosition", 0L);
        setInitObservable(seekPosition);
        launchType = args.getInt("key_launch_type");
        nextItemId = args.getLong("key_next_item_id", 0);
        backToPreviousBundle = args.getBundle("key_back_to_previous_bundle");

        listName = args.getString("net.lantetix.ETStarCN.ListName");
        gaScreenName = args.getString("net.lantetix.ETStarCN.GaScreenName");

        final CoverageBean coverageBean = args.getParcelable("net.lantetix.ETStarCN.CoverageBean");
        Logger.logVerbose(TAG, "position: ", currentPosition, ", sub menu id: ", subMenuId);
        ArrayList<TrimmedNewsBean> beans = args.getParcelableArrayList("key_news_item_array");
        if (TextUtils.isEmpty(title)) {
            title = m2Title;
        }

        // setupPager selects the start page, which can fire onPageSelected and reach
        // pageLoader.isAllowed, so the gate is created first. At that point adImageView is still
        // null, which updateAdVisibility tolerates.
        pageLoader = new EveryNthGate(TAG);
        setupToolbar();
        setupPager(beans);
        initVoicePlayer();

        adImageView = (EtAdImageView) findViewById(R.id.et_image_view_container);
        // A colour value of 0 is fully transparent.
        adImageView.setBackgroundColor(0);
        adImageView.setOnClickListener(adClickListener);
        // getItem and the destroy callback both dereference contentObservable, so it must be set before
        // the pager builds its first fragment.
        contentObservable = new ContentObservable();

        // Recomputed here because the title may have changed after setupPager ran.
        updateTitle(currentPosition);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (adEnabled) {
            loadBottomAd();
        } else {
            updateAdVisibility(View.GONE);
        }

        warningPage = (WarningPageView) findViewById(R.id.et_view_warning_page);
        // The page starts in Reload state. Its button reruns loadCoverage with the coverage bean
        // captured from the extras.
        warningPage.showPage(WarningPageView.PageState.Reload);
        warningPage.setButtonClickListener(new WarningPageView.OnButtonClickListener() {
            @Override
            public void onButtonClick(WarningPageView.PageState state) {
                loadCoverage(coverageBean);
            }
        });

        // Registered with the same event list and receiver that onDestroy unregisters.
        LocalBroadcastHelper.register(this, EventIds.adultMaskEvents, closeAdultMaskReceiver);
        // Paired with the "off" toast shown in onDestroy, and both only appear when the base class
        // reports voice mode.
        showVoiceModeToast(true);
        loadCoverage(coverageBean);
    }

    /**
     * With a null bean this only logs, so the pager keeps the list from the extras.
     */
    private void loadCoverage(CoverageBean coverageBean) {
        if (coverageBean != null) {
            loadCoverageData(coverageBean);
        } else {
            Logger.logWarn(TAG, "getData(): coverageBean is null");
        }
    }

    /**
     * Beans are set before the focus search because correctPositionByFocusId reads the adapter.
     * focusId is cleared afterwards so it applies only once.
     */
    private void setupPager(ArrayList<TrimmedNewsBean> beans) {
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setBeans(beans);
        correctPositionByFocusId(focusId);
        focusId = 0L;

        ViewPager pager = (ViewPager) findViewById(R.id.et_view_pager);
        // The listener is added before setCurrentItem so that the start-page selection goes
        // through onPageSelected.
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPosition);
        // The pager clamps the requested index into range. For example, a "position" extra of 7
        // with 5 items becomes 4, and reading it back keeps currentPosition in step with the
        // pager.
        currentPosition = pager.getCurrentItem();
        updateTitle(currentPosition);
        // Only reached with at least one item, so currentItemId stays 0 for an empty list.
        if (pagerAdapter.getCount() > 0) {
            TrimmedNewsBean newsBean = pagerAdapter.getBeanAt(currentPosition);
            if (newsBean != null) {
                this.currentItemId = newsBean.getId();
            }
        }
    }

    /**
     * Maps an item id to its index with a linear scan, and the first match wins when ids repeat.
     * An id of 0 or less leaves the position unchanged. An id that is not found resets the
     * position to 0, not to the requested one. For example, with ids [11, 22, 33] and position 0,
     * id 33 gives 2 and id 44 gives 0.
     */
    private void correctPositionByFocusId(long id) {
        if (id <= 0L) {
            return;
        }

        // optimization
        final TrimmedNewsBean bean = pagerAdapter.getBeanAt(currentPosition);
        if (bean != null && bean.getId() == id) {
            return;
        }

        int count = pagerAdapter.getCount();
        int newPos = -1;
        for (int i = 0; i < count; ++i) {
            if (pagerAdapter.getBeanAt(i).getId() == id) {
                newPos = i;
                break;
            }
        }

        if (newPos == -1) {
            Logger.logDebug(TAG, "[correctPositionByFocusId] no focus id: ", id,
                    ", pos ", currentPosition, " -> 0");
            currentPosition = 0;
            return;
        } else {
            Logger.logDebug(TAG, "[correctPositionByFocusId] find focus id: ", id,
                    ", pos ", currentPosition, " -> ", newPos);
            currentPosition = newPos;
        }
    }

    /**
     * With the count shown, title "News" at position 2 of 5 items gives "News(3/5)". Without it,
     * the page's own title is used, which is null for an index out of range.
     */
    private void updateTitle(int position) {
        final CharSequence newTitle = showPageCount ?
                String.format("%s(%d/%d)", title, position + 1, pagerAdapter.getCount()) :
                pagerAdapter.getPageTitle(position);
        setTitle(newTitle);
    }

    /**
     * Resumes the banner player and starts it if it is not already active. onPause pauses it and
     * onDestroy stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adImageView.onResume();
        if (! adImageView.isActive()) {
            adImageView.start();
        }
    }

    /**
     * Logs the number of swipes for this visible session, then resets the count for the next one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        adImageView.onPause();
        Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android")
                .setAction(getString(R.string.ga_action_pager_swipe_count)).setLabel(String.valueOf(swipeCount)).build());
        swipeCount = 0;
    }

    /**
     * Clearing the observers and nulling the field stops later notifications from reaching
     * fragments. cancelAll drops any pending ad calls.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastHelper.unregister(this, EventIds.adultMaskEvents, closeAdultMaskReceiver);
        if (contentObservable != null) {
            contentObservable.deleteObservers();
            contentObservable = null;
        }
        adImageView.stop();

        retrofitClient.cancelAll();
        showVoiceModeToast(false);
    }

    /**
     * While a showcase overlay is present in the window, Back advances it instead of leaving the
     * activity.
     */
    @Override
    public void onBackPressed() {
        View showcase = getWindow().findViewById(R.id.et_showcase_view);
        if (showcase instanceof ShowcaseView) {
            ((ShowcaseView) showcase).showNext();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Passes the selected index to every registered fragment through Observer.update, with the
     * index as an Integer argument.
     */
    @Override
    public void onIndexSelected(int index) {
        if (contentObservable != null) {
            contentObservable.notifyPageChanged(index);
        }
    }

    /**
     * The voice item is added only when the current item id is known and the base class allows
     * voice. Returning true always shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (this.currentItemId > 0 && isVoiceAllowed()) {
            addMenuItems(menu);
        }
        return true;
    }

    /**
     * The voice action opens the voice page for the current item, playing from position 0. Every
     * item, including this one, still falls through to the base handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.et_action_voice) {
            Analytics2.logEvent(getString(R.string.ga_voice_play), null);
            PlayerStateBean playerState = new PlayerStateBean();
            playerState.setId(currentItemId);
            playerState.setContentPosition(0L);
            playerState.setPlaying(true);
            Intent intent = new Intent(this, VoicePageActivity.class);
            intent.putExtra("m1_title", m1Title);
            intent.putExtra("m1_json", m1Json);
            intent.putExtra("net.lantetix.ETStarCN.SubMenuId", subMenuId);
            intent.putExtra("key_player_state_bean", playerState);
            intent.putExtra("net.lantetix.ETStarCN.Id", currentItemId);
            intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
            intent.putExtra("key_launch_type", launchType);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The requested visibility is forced to GONE when no ad is loaded, or when the current page is
     * out of range or is itself an ad item. The view is only touched when its visibility actually
     * changes.
     */
    private void updateAdVisibility(int targetVisibility) {
        if (adImageView == null) {
            return;
        }

        if (adBean == null) {
            targetVisibility = View.GONE;
        } else {
            // The bottom ad is hidden unless the current page is a regular news item
            TrimmedNewsBean newsBean = pagerAdapter.getBeanAt(currentPosition);
            if (newsBean == null || newsBean.getAdBean() != null) {
                targetVisibility = View.GONE;
            }
        }

        if (adImageView.getVisibility() != targetVisibility) {
            adImageView.setVisibility(targetVisibility);
        }
    }

    /**
     * Both callbacks end in showAd. A null body, which Retrofit returns for unsuccessful HTTP
     * responses, or a failed call clears the ad and hides the banner.
     */
    private void loadBottomAd() {
        if (TextUtils.isEmpty(m2Ad1Code)) {
            return;
        }

        if (this.retrofitClient.isRunning(adRequestTag)) {
            return;
        }

        adApi.loadPrimaryAd(adRequestTag, m2Ad1Code, retrofitClient, new retrofit2.Callback<PrimaryAdRespVo>() {
            @Override
            public void onResponse(retrofit2.Call<PrimaryAdRespVo> call, retrofit2.Response<PrimaryAdRespVo> response) {
                PrimaryAdRespVo respVo = response.body();
                if (respVo == null) {
                    showAd((AdBean) null);
                    return;
                }
                showAd(PrimaryAdMapper.toPrimaryAdBean(respVo));
            }

            @Override
            public void onFailure(retrofit2.Call<PrimaryAdRespVo> call, Throwable throwable) {
                showAd((AdBean) null);
            }
        });
    }

    /**
     * The callback can arrive after the activity has started finishing, so results are dropped in
     * that case.
     */
    private void showAd(AdBean bean) {
        if (isFinishing()) {
            return;
        }

        if (bean == null) {
            this.adBean = null;
            updateAdVisibility(View.GONE);
        } else {
            // The ad is stored before the view is made visible. The player restarts only when the ad differs from
            // the stored one by equals, but analytics are logged for every non-null result.
            if (this.adBean == null || ! this.adBean.equals(bean)) {
                this.adBean = bean;
                restartAd();
            }
            updateAdVisibility(View.VISIBLE);

            // The action label is built from the two menu titles and the bottom-ad action string,
            // and the ad's link URL is used as the event label.
            String label = GaUtil.joinNonEmpty(m1Title, m2Title, getString(R.string.ga_action_bottom_ad));
            Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android")
                    .setAction(label)
                    .setLabel(bean.getLinkUrl())
                    .build());
        }
    }

    /**
     * The player is stopped before its source changes, then started with the new ad.
     */
    private void restartAd() {
        if (adBean == null) {
            return;
        }

        adImageView.stop();
        adImageView.setSource(adBean);
        adImageView.start();
    }

    /**
     * Builds a fresh repository for each load, records a view for the coverage id, then subscribes
     * to getCoverage. On success, the pager takes the presenter's trimmed news list rather than
     * the emitted bean.
     */
    private void loadCoverageData(CoverageBean coverageBean) {
        final CoveragePresenter presenter = new CoverageRepository(
                TAG,
                new AdApiModelImpl(
                        TAG,
                        ProviderRegistry.INSTANCE.getRetrofitApi(),
                        ProviderRegistry.INSTANCE.getAppData()),
                new CoverageApiClient(
                        TAG,
                        ProviderRegistry.INSTANCE.getRetrofitApi(),
                        ProviderRegistry.INSTANCE.getAppData()),
                new MediaModelHub(),
                ProviderRegistry.INSTANCE.getDataBase().haveReadDao());

        // This is disabled while loading so the retry button cannot start another load. It is
        // re-enabled when the load succeeds or fails.
        warningPage.setEnabled(false);
        presenter.recordView("", coverageBean.getId());
        io.reactivex.disposables.Disposable disposable = presenter.getCoverage("", coverageBean.getId())
                .subscribe(new io.reactivex.functions.Consumer<CoverageBean>() {
            @Override
            public void accept(CoverageBean bean) {
                final List<TrimmedNewsBean> beans = presenter.getTrimmedNews();
                // Captured before the list is replaced, so the item the user was on can be found
                // by id in the new list. If it is gone, the position falls back to 0.
                final TrimmedNewsBean prevBean = pagerAdapter.getBeanAt(currentPosition);
                pagerAdapter.setBeans(beans);
                // notifyDataSetChanged makes the pager ask getItemPosition for each live fragment
                // and rebuild the pages that moved.
                pagerAdapter.notifyDataSetChanged();
                if (prevBean != null) {
                    correctPositionByFocusId(prevBean.getId());
                }

                ViewPager pager = (ViewPager) findViewById(R.id.et_view_pager);
                pager.setCurrentItem(currentPosition);
                currentPosition = pager.getCurrentItem();
                updateTitle(currentPosition);
                // The warning page is visible only when the new list is empty. On failure, its
                // visibility is left unchanged and only the retry button is re-enabled.
                if (beans.isEmpty()) {
                    warningPage.setVisibility(View.VISIBLE);
                } else {
                    warningPage.setVisibility(View.INVISIBLE);
                }
                warningPage.setEnabled(true);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.logWarn(TAG, "[loadCoverageData] " + throwable);
                warningPage.setEnabled(true);
            }
        });
        // Kept in the lifecycle-bound container instead of being held as a field.
        disposables.add(disposable);
    }

    /**
     * Pages are kept and restored by FragmentStatePagerAdapter, and the beans list is a private
     * copy owned by the adapter.
     */
    private class NewsPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<TrimmedNewsBean> beans = new ArrayList<>(1);

        NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            final int countOfBeans = this.beans.size();

            String previousTitle = "";
            String previousUrl = "";
            for (int i = position - 1; i >= 0; --i) {
                TrimmedNewsBean prevNews = beans.get(i);
                if (prevNews.getAdBean() != null) {
                    continue;
                }
                previousUrl = buildPageUrl(prevNews, i);
                previousTitle = prevNews.getTitle();
                break;
            }

            String nextTitle = "";
            String nextUrl = "";
            for (int i = position + 1; i < countOfBeans; ++i) {
                final TrimmedNewsBean newsBean = getBeanAt(i);
                if (newsBean.getAdBean() != null) {
                    continue;
                }
                nextUrl = buildPageUrl(newsBean, i);
                nextTitle = newsBean.getTitle();
                break;
            }

            TrimmedNewsBean bean = getBeanAt(position);
            Logger.logDebug(TAG, "current pos: ", position, ", previous：", previousUrl, ", next: ", nextUrl);

            Bundle args = new Bundle(18);
            args.putInt("position", position);
            args.putLong("net.lantetix.ETStarCN.Id", bean.getId());
            args.putShort("kind", bean.getType());
            args.putParcelable("key_news_item", bean);
            args.putString("m1_title", m1Title);
            args.putBoolean("net.lantetix.ETStarCN.AdEnable", adEnabled);
            args.putString("m2_ad1_code", m2Ad1Code);
            args.putString("m2_title", m2Title);
            args.putBoolean("is_view_pager", true);
            args.putLong("net.lantetix.ETStarCN.SubMenuId", subMenuId);
            // This is the flag's value when the fragment is created, not a live link to the field.
            args.putBoolean("net.lantetix.ETStarCN.ShouldShowAdultTips", shouldShowAdultTips);
            args.putString("key_previous_url", previousUrl);
            args.putString("key_previous_title", previousTitle);
            args.putString("key_next_url", nextUrl);
            args.putString("key_next_title", nextTitle);
            args.putBoolean("net.lantetix.ETStarCN.SupportVoicePlayer", isSupportVoicePlayer());
            args.putLong("net.lantetix.ETStarCN.ContinuePlayPosition", getInitObservable());
            args.putLong("key_next_item_id", nextItemId);
            args.putString("m1_json", m1Json);
            args.putInt("key_launch_type", launchType);
            args.putBundle("key_back_to_previous_bundle", backToPreviousBundle);
            args.putString("net.lantetix.ETStarCN.ListName", listName);
            args.putString("net.lantetix.ETStarCN.GaScreenName", gaScreenName);
            Fragment fragment = new WebNewsFragment();
            fragment.setArguments(args);
            // Registration lets the fragment receive onIndexSelected. The cast requires
            // WebNewsFragment to implement Observer, or it throws ClassCastException.
            contentObservable.addObserver((Observer) fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Deregisters the fragment when the pager drops it, so the observable does not keep
            // destroyed pages.
            contentObservable.deleteObserver((Observer) object);
        }

        private String buildPageUrl(TrimmedNewsBean bean, int pos) {
            return "show://" + bean.getType() + "/" + bean.getId() + "/" + pos;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TrimmedNewsBean bean = getBeanAt(position);
            return (bean != null) ? bean.getTitle() : null;
        }

        /**
         * A NullPointerException thrown by the base finishUpdate is logged and reported to
         * Crashlytics instead of crashing. Any other exception still propagates.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException e) {
                Logger.logWarn(TAG, "[finishUpdate] Crashlytics#1675: " + e);
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }

        /**
         * A null or empty list clears the current list in place. Any other list replaces it with a
         * copy, so later changes to the caller's list do not reach the adapter.
         */
        void setBeans(List<TrimmedNewsBean> obj) {
            if (obj == null || obj.size() == 0) {
                this.beans.clear();
                return;
            }

            this.beans = new ArrayList<>(obj);
        }

        /**
         * Returns null for an index outside 0..count-1 instead of throwing, and callers rely on
         * this for empty lists.
         */
        TrimmedNewsBean getBeanAt(int position) {
            if (position < 0) {
                return null;
            }

            if (position >= getCount()) {
                return null;
            }

            try {
                return beans.get(position);
            } catch (IndexOutOfBoundsException e) {
                Logger.logDebug(TAG, e, "[getBeanAt]");
                return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            Bundle args = ((Fragment) object).getArguments();
            if (args == null) {
                return super.getItemPosition(object);
            }

            TrimmedNewsBean bean = args.getParcelable("key_news_item");
            if (bean == null) {
                return super.getItemPosition(object);
            }

            int pos = args.getInt("position");
            int newPos = beans.indexOf(bean);
            return (pos == newPos) ? super.getItemPosition(object) : POSITION_NONE;
        }
    }

    /**
     * setChanged is required because Observable only notifies after it. Nothing is sent once the
     * activity is finishing.
     */
    public class ContentObservable extends Observable {
        void notifyPageChanged(int pageIndex) {
            if (isFinishing()) {
                return;
            }

            setChanged();
            notifyObservers(pageIndex);
        }
    }

    /**
     * Shown only when the base class reports voice mode, and any previous toast is cancelled first
     * so they do not queue.
     */
    private void showVoiceModeToast(boolean isOn) {
        if (!isDisplayVoiceMode()) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        int resId = isOn ? R.string.toast_voice_mode_on : R.string.toast_voice_mode_off;
        toast = Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Writes extras under the keys onCreate and the base class read.
     */
    public static final class ArgsBuilder {
        private Bundle bundle;

        private ArgsBuilder(Bundle args) {
            this.bundle = args;
        }

        /**
         * The list is copied into a new ArrayList, so it must not be null.
         */
        public static ArgsBuilder create(List<TrimmedNewsBean> newsBeanList) {
            Bundle args = new Bundle(18);
            args.putParcelableArrayList("key_news_item_array", new ArrayList<>(newsBeanList));
            return new ArgsBuilder(args);
        }

        public ArgsBuilder withM1Title(String m1Title) {
            bundle.putString("m1_title", m1Title);
            return this;
        }

        public ArgsBuilder withM2Title(String m2Title) {
            bundle.putString("m2_title", m2Title);
            return this;
        }

        public ArgsBuilder withTitle(String title) {
            bundle.putString("title", title);
            return this;
        }

        public ArgsBuilder withPosition(int position) {
            bundle.putInt("position", position);
            return this;
        }

        /**
         * When the id is found, onCreate opens that item instead of the withPosition index. When
         * it is not found, onCreate opens index 0.
         */
        public ArgsBuilder withFocusId(long focusIds) {
            bundle.putLong("net.lantetix.ETStarCN.FocusId", focusIds);
            return this;
        }

        public ArgsBuilder withCoverage(CoverageBean coverageBean) {
            bundle.putParcelable("net.lantetix.ETStarCN.CoverageBean", coverageBean);
            return this;
        }

        public ArgsBuilder withSubMenuId(long subMenuId) {
            bundle.putLong("net.lantetix.ETStarCN.SubMenuId", subMenuId);
            return this;
        }

        public ArgsBuilder withAdEnable(boolean enable) {
            bundle.putBoolean("net.lantetix.ETStarCN.AdEnable", enable);
            return this;
        }

        public ArgsBuilder withM2Ad1Code(String m2Ad1Code) {
            bundle.putString("m2_ad1_code", m2Ad1Code);
            return this;
        }

        public ArgsBuilder withM1Json(String m1Json) {
            bundle.putString("m1_json", m1Json);
            return this;
        }

        public ArgsBuilder withShowPageCount(boolean show) {
            bundle.putBoolean("net.lantetix.ETStarCN.ShowPageCount", show);
            return this;
        }

        public ArgsBuilder withSupportVoicePlayer(boolean enable) {
            bundle.putBoolean("net.lantetix.ETStarCN.SupportVoicePlayer", enable);
            return this;
        }

        public ArgsBuilder withoutVoiceEntry() {
            bundle.putBoolean("net.lantetix.ETStarCN.DisplayVoiceEntry", false);
            return this;
        }

        public ArgsBuilder withContinuePlayPosition(long position) {
            bundle.putLong("net.lantetix.ETStarCN.ContinuePlayPosition", position);
            return this;
        }

        public ArgsBuilder withVoiceMode(boolean seriesMode) {
            bundle.putBoolean("net.lantetix.ETStarCN.DisplayVoiceMode", seriesMode);
            return this;
        }

        public ArgsBuilder withNextItemId(long id) {
            bundle.putLong("key_next_item_id", id);
            return this;
        }

        public ArgsBuilder withLaunchType(int launchType) {
            bundle.putInt("key_launch_type", launchType);
            return this;
        }

        public ArgsBuilder withListName(String listName) {
            bundle.putString("net.lantetix.ETStarCN.ListName", listName);
            return this;
        }

        public ArgsBuilder withGaScreenName(String gaScreenName) {
            bundle.putString("net.lantetix.ETStarCN.GaScreenName", gaScreenName);
            return this;
        }

        /**
         * Returns the builder's own Bundle, so any builder call made after build still changes it.
         */
        public Bundle build() {
            return bundle;
        }
    }
}
