/*
 * Shows album search results as a vertical list, runs keyword searches through a
 * SearchAlbumPresenterImpl, and opens a tapped album in FullscreenActivity. The keyword comes from
 * the fragment arguments at creation and from onQueryUpdated afterwards. The first search starts
 * once the view exists. Each later search hides the warning page, shows the progress bar and
 * clears the list before the presenter answers through showAlbums or hideAlbums. Those answers
 * hide the progress bar, show the list, an empty page or a reload page, and report the item count
 * to the host activity. A ReadStatusTracker shared with the adapter holds the read album ids,
 * filled both by the presenter and by taps.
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
import net.lantetix.phone.mainpages.albums.FullscreenActivity;
import net.lantetix.phone.mvp.data.bean.AlbumBean;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.presenter.ISearchListPresenter;
import net.lantetix.phone.mvp.presenter.impl.SearchAlbumPresenterImpl;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.AlbumView;
import net.lantetix.phone.mvp.view.activity.SearchPageActivity;
import net.lantetix.phone.mvp.view.adapter.RelatedAlbumAdapter;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.IdPositionListener;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SpacingDecoration;

/**
 * The album tab of the search page: album results for the query, opened in FullscreenActivity.
 */
public class SearchAlbumFragment extends Fragment implements SearchPageActivity.QueryListener, AlbumView {

    /**
     * The query travels under the same "key_search_keywords" key as in the news and video lists.
     */
    public static Fragment newInstance(String query) {
        // A capacity of one fits the single keyword entry.
        Bundle arguments = new Bundle(1);
        arguments.putString("key_search_keywords", query);
        Fragment fragment = new SearchAlbumFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private IdPositionListener callback;
    private ISearchListPresenter presenter;
    private RelatedAlbumAdapter albumAdapter;
    private ReadStatusTracker readRecord;
    private WarningPageView warningPage;
    private ProgressBar progressBar;
    private String keyword;

    /**
     * On tap: log the result, mark the album read, report its id to the presenter, then open the
     * album in FullscreenActivity.
     */
    private DataAdapter.OnItemClickListener itemClickListener = new DataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Activity activity = getActivity();
            AlbumBean album = albumAdapter.getAlbum(position);
            // Taps are ignored when the fragment is detached or the adapter has no album at that
            // position.
            if (activity == null || album == null) {
                return;
            }
            // The label joins the album tab name and the album title with a slash, as "tab/title".
            String gaLabel = String.format("%s/%s",
                    getString(R.string.ga_news_search_tab_album),
                    album.getTitle());
            Analytics2.logParams(new HitBuilders.EventBuilder().setCategory("android")
                    .setAction(getString(R.string.ga_news_searching_for_result))
                    .setLabel(gaLabel)
                    .build());

            // The id goes into the tracker the adapter reads before the presenter is told about
            // it.
            readRecord.addReadId(album.getId(), true);
            presenter.searchById(album.getId());
            Intent intent = new Intent(activity, FullscreenActivity.class);
            // The screen name passed on is the search result page name and the album screen name
            // joined by a slash.
            intent.putExtras(FullscreenActivity.Builder.of(album)
                    .setBackToPrevious(true)
                    .setGaScreenName(String.format("%s/%s",
                            getString(R.string.ga_news_search_page_for_result),
                            getString(R.string.ga_screen_album)))
                    .build());
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The host activity must implement IdPositionListener, or this cast throws
        // ClassCastException.
        callback = (IdPositionListener) getActivity();
        // Created here, before onCreateView hands the same tracker to the adapter.
        readRecord = new ReadStatusTracker();
        presenter = new SearchAlbumPresenterImpl(ProviderRegistry.INSTANCE.getRetrofitApi(),
                ProviderRegistry.INSTANCE.getAppData(),
                this,
                ProviderRegistry.INSTANCE.getDataBase().haveReadDao());
        Bundle args = getArguments();
        // Without arguments the keyword stays null; with arguments but no keyword entry it becomes
        // an empty string.
        if (args != null) {
            keyword = args.getString("key_search_keywords", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstance) {
        // The news search layout is reused; its root must be a RelativeLayout or this cast throws.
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

        albumAdapter = new RelatedAlbumAdapter(ImageLoader.Companion.forFragment(this));
        albumAdapter.setDataModel(readRecord);
        list.setAdapter(albumAdapter);
        albumAdapter.setOnItemClickListener(itemClickListener);
        return ui;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first search waits for the view, because the presenter's answers update the adapter,
        // progress bar and warning page created in onCreateView.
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the listener is removed; the field still refers to the old warning page until the
        // next onCreateView.
        warningPage.setButtonClickListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // Read ids live only as long as the fragment does.
        readRecord.clearReadIds();
    }

    @Override
    public void showAlbums(List<AlbumBean> albums) {
        albumAdapter.swapData(albums);
        progressBar.setVisibility(View.INVISIBLE);
        // The adapter's count after the swap decides the page: zero albums show the Empty page,
        // and any albums hide the warning page.
        if (albumAdapter.getItemCount() > 0) {
            warningPage.setVisibility(View.GONE);
        } else {
            warningPage.showPage(WarningPageView.PageState.Empty);
            warningPage.setVisibility(View.VISIBLE);
        }
        // Index 2 identifies the album list to the host (news 0, videos 1).
        callback.onPositionChanged(2, albumAdapter.getItemCount());
    }

    @Override
    public void showSelectedIds(ArrayList<Long> ids) {
        // The presenter supplies the previously read ids, which the adapter sees through the
        // shared tracker.
        readRecord.setReadIds(ids, true);
    }

    @Override
    public void hideAlbums() {
        progressBar.setVisibility(View.INVISIBLE);
        // The Reload page's button runs the search again for the current keyword.
        warningPage.showPage(WarningPageView.PageState.Reload);
        warningPage.setVisibility(View.VISIBLE);
        callback.onPositionChanged(2, albumAdapter.getItemCount());
    }

    // SearchPageActivity.QueryListener
    @Override
    public void onQueryUpdated(String query) {
        keyword = query;
        // Before onCreate the presenter is null, so only the keyword is stored; onCreate then
        // replaces it with the argument value when arguments are set.
        if (presenter != null) {
            warningPage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Clearing the list first keeps the previous query's albums from showing while the new
            // search runs.
            albumAdapter.swapData((List<AlbumBean>) null);
            presenter.searchByKeyword(query);
        }
    }

    private void initWarningPage(View parent) {
        warningPage = (WarningPageView) parent.findViewById(R.id.warning_page);
        // The Empty page gets no button text (0), while the Reload page gets a reload button.
        warningPage.putPageResources(WarningPageView.PageState.Empty, R.drawable.ic_empty_pic, R.string.search_no_results, 0);
        warningPage.putPageResources(WarningPageView.PageState.Reload, R.drawable.ic_error_pic, R.string.something_error, R.string.dlg_btn_reload);
        warningPage.setVisibility(View.GONE);
        warningPage.setButtonClickListener(new WarningPageView.OnButtonClickListener() {
            @Override
            public void onButtonClick(WarningPageView.PageState state) {
                // Only the Reload state reacts, by repeating the current search; other states do
                // nothing.
                switch(state) {
                    case Reload:
                        onQueryUpdated(keyword);
                        break;
                }
            }
        });
    }
}
