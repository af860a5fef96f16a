/*
 * Shows keyword search results for videos using the same pattern as the news search: a presenter
 * fills the list through showVideos, showSelectedIds and hideVideos. The first keyword comes from
 * the fragment arguments and is searched once the view exists, and onQueryUpdated clears the list
 * and searches again. A warning page toggles between an empty-results state and a reload state
 * that reruns the last keyword. Tapping a video logs an analytics event, records its id as read
 * and opens a player intent built by ActivityLauncher. Counts are reported to the host activity
 * under index 1.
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
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.presenter.ISearchListPresenter;
import net.lantetix.phone.mvp.presenter.impl.SearchVideosPresenterImpl;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.VideoListView;
import net.lantetix.phone.mvp.view.activity.SearchPageActivity;
import net.lantetix.phone.mvp.view.adapter.RelatedVideoAdapter;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.video.VideoSources;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.IdPositionListener;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SpacingDecoration;

public class SearchVideosFragment extends Fragment implements SearchPageActivity.QueryListener, VideoListView{

    /**
     * Stores the query under "key_search_keywords", which onCreate reads back after any recreation
     * of the fragment.
     */
    public static Fragment newInstance(String query) {
        Bundle arguments = new Bundle(1);
        arguments.putString("key_search_keywords", query);
        Fragment fragment = new SearchVideosFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    /**
     * Host activity, cast in onCreate; it must implement IdPositionListener or the cast throws.
     */
    private IdPositionListener callback;
    private ISearchListPresenter presenter;
    private RelatedVideoAdapter videoAdapter;
    private ReadStatusTracker readRecord;
    private WarningPageView warningPage;
    private ProgressBar progressBar;

    /**
     * Has no initializer, so it stays null when the fragment has no arguments, and that null is
     * what onViewCreated passes to searchByKeyword.
     */
    private String keyword;

    private DataAdapter.OnItemClickListener itemClickListener = new DataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A position with no video yields null and the tap is ignored.
            VideoBean data = videoAdapter.getVideo(position);
            if (data != null) {
                // The label is the video tab name and the title joined by a slash, as
                // "<tab>/<title>".
                String gaLabel = String.format("%s/%s",
                        getString(R.string.ga_news_search_tab_video),
                        data.getTitle());
                Analytics2.logParams(new HitBuilders.EventBuilder().setCategory("android")
                        .setAction(getString(R.string.ga_news_searching_for_result))
                        .setLabel(gaLabel)
                        .build());

                long id = data.getId();
                // The id is marked read locally first, then passed to the presenter, before the
                // player starts.
                readRecord.addReadId(id, true);
                presenter.searchById(id);
                // The extras below mark the launch as coming from search and carry the analytics
                // screen name and label.
                Intent intent = ActivityLauncher.buildVideoPlayerIntent(getActivity(), 4, data.getId());
                intent.putExtra("key_is_from_search", true);
                intent.putExtra("net.lantetix.ETStarCN.GaScreenName", String.format("%s/%s"
                        , getString(R.string.ga_news_search_page_for_result)
                        , getString(R.string.ga_video_type_video))
                );
                intent.putExtra("net.lantetix.ETStarCN.GaLabel", getString(R.string.ga_news_search_page_for_result));
                // Started from the fragment with no result expected.
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        callback = (IdPositionListener) getActivity();
        // The tracker exists before the presenter, and both exist before onCreateView hands the
        // tracker to the adapter.
        readRecord = new ReadStatusTracker();
        presenter = new SearchVideosPresenterImpl(ProviderRegistry.INSTANCE.getRetrofitApi(),
                ProviderRegistry.INSTANCE.getAppData(),
                this,
                ProviderRegistry.INSTANCE.getDataBase().haveReadDao());
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("key_search_keywords", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstance) {
        // Reuses the news search layout, so the same list, warning page and progress bar ids
        // apply.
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

        videoAdapter = new RelatedVideoAdapter(ImageLoader.Companion.forFragment(this));
        // The adapter gets the read tracker before it is attached to the list.
        videoAdapter.setDataModel(readRecord);
        list.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(itemClickListener);
        return ui;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the adapter and warning page exist when results arrive.
        presenter.searchByKeyword(keyword);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle step from start to stop is forwarded to the presenter.
        presenter.onStart();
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
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        warningPage.setButtonClickListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read ids are kept only for this fragment instance.
        readRecord.clearReadIds();
    }


    @Override
    public void showVideos(List<VideoBean> videos) {
        // The list is passed to VideoSources before the adapter receives it.
        VideoSources.keepVideoContents(videos);
        videoAdapter.swapData(videos);
        progressBar.setVisibility(View.INVISIBLE);
        // Decided from the adapter's count after the swap rather than from the argument; with 5
        // videos the page is hidden and the host gets onPositionChanged(1, 5).
        if (videoAdapter.getItemCount() > 0) {
            warningPage.setVisibility(View.GONE);
        } else {
            warningPage.showPage(WarningPageView.PageState.Empty);
            warningPage.setVisibility(View.VISIBLE);
        }
        callback.onPositionChanged(1, videoAdapter.getItemCount());
    }

    @Override
    public void showSelectedIds(ArrayList<Long> ids) {
        // Read ids supplied by the presenter go into the tracker the adapter uses.
        readRecord.setReadIds(ids, true);
    }

    @Override
    public void hideVideos() {
        progressBar.setVisibility(View.INVISIBLE);
        // Shows the Reload page and reports whatever count the adapter still holds.
        warningPage.showPage(WarningPageView.PageState.Reload);
        warningPage.setVisibility(View.VISIBLE);
        callback.onPositionChanged(1, videoAdapter.getItemCount());
    }

    // SearchPageActivity.QueryListener
    @Override
    public void onQueryUpdated(String query) {
        // Saved before the null check, so the Reload button and later view creation use the new
        // query.
        keyword = query;
        if (presenter != null) {
            warningPage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Empties the list while the new search runs; the cast fixes which swapData signature
            // the null matches.
            videoAdapter.swapData((List<VideoBean>)null);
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
                // Only Reload triggers a new search with the saved keyword; other states are
                // ignored.
                switch(state) {
                    case Reload:
                        // The retry uses the last query passed to onQueryUpdated.
                        onQueryUpdated(keyword);
                        break;
                }
            }
        });
    }
}
