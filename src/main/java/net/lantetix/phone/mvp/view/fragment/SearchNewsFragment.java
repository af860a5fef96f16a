/*
 * Shows keyword search results for news articles in a vertical list, filled by a search presenter
 * that calls back into showNews, markRead and hideNews. The first keyword comes from the fragment
 * arguments and is searched once the view exists. Later queries arrive through onQueryUpdated,
 * which clears the list, shows the progress bar and searches again. A warning page switches
 * between an empty-results state and a reload state whose button reruns the last keyword. Tapping
 * an item logs an analytics event, records its id as read and opens it in WebViewActivity, and
 * each result callback reports the item count to the host activity under index 0.
 */
package net.lantetix.phone.mvp.view.fragment;

import com.google.android.gms.analytics.HitBuilders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.WebViewActivity;
import net.lantetix.phone.mvp.data.bean.NewsItemBean;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.presenter.ISearchListPresenter;
import net.lantetix.phone.mvp.presenter.impl.SearchNewsPresenterImpl;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.NewsListView2;
import net.lantetix.phone.mvp.view.activity.SearchPageActivity;
import net.lantetix.phone.mvp.view.adapter.RelatedNewsAdapter;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.CountryHelper;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.UrlBuilder;
import net.lantetix.phone.helper.WebViewFontHelper;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.IdPositionListener;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SpacingDecoration;

/**
 * Controller which manipulates int view and model for search news in search activity.
 *
 */

public class SearchNewsFragment extends Fragment implements SearchPageActivity.QueryListener, NewsListView2 {

    /**
     * Stores the query under "key_search_keywords", the key onCreate reads back; passing it
     * through arguments rather than a constructor lets it survive the framework recreating the
     * fragment.
     */
    public static Fragment newInstance(String query) {
        Bundle arguments = new Bundle(1);
        arguments.putString("key_search_keywords", query);
        Fragment fragment = new SearchNewsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Host activity, cast in onCreate; an activity that does not implement IdPositionListener
     * makes that cast throw ClassCastException.
     */
    private IdPositionListener callback;
    private ISearchListPresenter presenter;
    /**
     * Created in onCreateView and replaced each time the view is rebuilt; it is null before the
     * first view exists.
     */
    private RelatedNewsAdapter adapter = null;
    /**
     * In-memory set of read ids, handed to the adapter as its data model; taps and markRead add to
     * it and onDestroy clears it.
     */
    private ReadStatusTracker readRecord;
    /**
     * Starts empty, so a fragment created without arguments searches for the empty string.
     */
    private String keyword = "";
    private WarningPageView warningPage;
    private ProgressBar progressBar;

    private DataAdapter.OnItemClickListener itemClickListener = new DataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // getActivity returns null once the fragment is detached, and the intent below needs
            // an activity, so the tap is dropped in that case.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A position with no backing item yields null and the tap is ignored.
            NewsItemBean data = adapter.getNews(position);
            if (data == null) {
                return;
            }

            String gaLabel = GaUtil.joinNonEmpty(getString(R.string.ga_news_search_tab_news), data.getTitle());
            Analytics2.logParams(new HitBuilders.EventBuilder().setCategory("android")
                    .setAction(getString(R.string.ga_news_searching_for_result))
                    .setLabel(gaLabel)
                    .build());

            // The font size from preferences, the app config and the China country code all go
            // into the article URL together with the item id.
            int fontSize = WebViewFontHelper.computeFontSize(ProviderRegistry.INSTANCE.getPreference());
            ApiConfigProvider apiConfigProvider = ProviderRegistry.INSTANCE.getAppData();
            String countryCode = CountryHelper.INSTANCE.getChinaCountryCode();
            String url = UrlBuilder.buildNewsUrl(apiConfigProvider, 1, data.getId(), fontSize, "a", null, countryCode);
            // The id goes both to the presenter and into the local tracker the adapter reads,
            // before the article opens.
            presenter.searchById(data.getId());
            readRecord.addReadId(data.getId(), true);

            String gaType = GaUtil.joinNonEmpty(getString(R.string.ga_news_search_page_for_result)
                    , getString(R.string.ga_news_search_tab_news));
            Intent intent = new Intent(activity, WebViewActivity.class);
            // Capacity 8 matches the eight extras put below.
            Bundle bundle = new Bundle(8);
            bundle.putBoolean("key_is_from_search", true);
            bundle.putString("net.lantetix.ETStarCN.Url", url);
            bundle.putString("title", data.getTitle());
            bundle.putString("ga_type", gaType);
            bundle.putShort("kind", (short)1);
            bundle.putLong("net.lantetix.ETStarCN.Id", data.getId());
            bundle.putBoolean("key_hide_footer", false);
            bundle.putBoolean("nested_scroll", true);
            intent.putExtras(bundle);
            // Started from the activity rather than the fragment, so the result for request code
            // 4097 is delivered to the activity's onActivityResult.
            activity.startActivityForResult(intent, 4097);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Cast once here and used by showNews and hideNews to report counts.
        callback = (IdPositionListener) getActivity();
        // The presenter gets this fragment as its view plus the API, app data and read-history
        // DAO; it lives until onDestroy.
        presenter = new SearchNewsPresenterImpl(ProviderRegistry.INSTANCE.getRetrofitApi(),
                ProviderRegistry.INSTANCE.getAppData(),
                this,
                ProviderRegistry.INSTANCE.getDataBase().haveReadDao());
        readRecord = new ReadStatusTracker();
        Bundle args = getArguments();
        // Without arguments the keyword keeps its empty default.
        if (args != null) {
            keyword = args.getString("key_search_keywords", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstance) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        RelativeLayout ui = (RelativeLayout) inflater.inflate(
                R.layout.fragment_search_news, container, false);
        progressBar = (ProgressBar) ui.findViewById(R.id.pager_progressBar);
        initWarningPage(ui);

        Activity context = getActivity();
        RecyclerView list = (RecyclerView) ui.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        SpacingDecoration spacingDecoration = new SpacingDecoration();
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.list_item_spacing);
        spacingDecoration.setSpacing(spacing);
        spacingDecoration.setDivider(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.item_divider));
        list.addItemDecoration(spacingDecoration);

        // A fresh adapter per view means results from an earlier view are not kept; onViewCreated
        // searches again to refill it.
        adapter = new RelatedNewsAdapter(ImageLoader.Companion.forFragment(this));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setDataModel(readRecord);
        return ui;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Searching here, after the adapter and warning page exist, lets presenter callbacks reach
        // them.
        presenter.searchByKeyword(keyword);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        // The spinner is hidden when paused, even if a search is still running.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener so the old view's warning page no longer holds the inner class that
        // refers to this fragment.
        warningPage.setButtonClickListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // Read ids live only as long as this fragment instance.
        readRecord.clearReadIds();
    }

    @Override
    public void onQueryUpdated(String query) {
        // The keyword is saved before the null check, so a later Reload or view creation uses the
        // new query even if no search starts now.
        keyword = query;
        if (presenter != null) {
            warningPage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Clearing the list shows only the spinner while the new search runs; the cast fixes
            // which swapData signature the null matches.
            adapter.swapData((List<NewsItemBean>) null);
            presenter.searchByKeyword(query);
        }
    }

    private void initWarningPage(View parent) {
        warningPage = (WarningPageView) parent.findViewById(R.id.warning_page);
        // Empty gets 0 as its last resource while Reload gets the reload button label.
        warningPage.putPageResources(WarningPageView.PageState.Empty, R.drawable.ic_empty_pic, R.string.search_no_results, 0);
        warningPage.putPageResources(WarningPageView.PageState.Reload, R.drawable.ic_error_pic, R.string.something_error, R.string.dlg_btn_reload);
        warningPage.setVisibility(View.GONE);
        warningPage.setButtonClickListener(new WarningPageView.OnButtonClickListener() {
            @Override
            public void onButtonClick(WarningPageView.PageState state) {
                // Only the Reload state triggers an action; taps in any other state do nothing.
                switch(state) {
                    case Reload:
                        // The retry uses the last query passed to onQueryUpdated.
                        onQueryUpdated(keyword);
                        break;
                }
            }
        });
    }

    @Override
    public void showNews(ArrayList<NewsItemBean> news) {
        progressBar.setVisibility(View.GONE);
        // A null list and an empty list both show the Empty page; for 3 items the page is hidden
        // and the host receives onPositionChanged(0, 3).
        if (news != null && news.size() > 0) {
            warningPage.setVisibility(View.GONE);
        } else {
            warningPage.showPage(WarningPageView.PageState.Empty);
            warningPage.setVisibility(View.VISIBLE);
        }
        adapter.swapData(news);
        callback.onPositionChanged(0, adapter.getItemCount());
    }

    @Override
    public void markRead(ArrayList<Long> ids) {
        // Ids supplied by the presenter replace or extend what the tracker holds, as setReadIds
        // decides.
        readRecord.setReadIds(ids, true);
    }

    @Override
    public void hideNews() {
        progressBar.setVisibility(View.INVISIBLE);
        // Shows the Reload page, whose button reruns the current keyword, and reports whatever
        // count the adapter still holds.
        warningPage.showPage(WarningPageView.PageState.Reload);
        warningPage.setVisibility(View.VISIBLE);
        callback.onPositionChanged(0, adapter.getItemCount());
    }
}
