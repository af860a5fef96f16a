/*
 * Runs a search screen. A query typed into the toolbar search view, or picked from a row of
 * recent-query tags, feeds a three-tab pager of news, video and album result fragments and moves
 * to the front of a history capped at ten entries. The history is read from preferences as one
 * comma-joined string in onCreate, and written back in onPause and when cleared. Focus on the
 * search box shows the history and hides the results, and losing focus does the reverse. Tab
 * result counts arrive through onPositionChanged, and each tab's first view after a submit is
 * logged as an analytics screen.
 */
package net.lantetix.phone.mvp.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.etview.EtSearchView;
import net.lantetix.phone.mvp.view.fragment.SearchAlbumFragment;
import net.lantetix.phone.mvp.view.fragment.SearchNewsFragment;
import net.lantetix.phone.mvp.view.fragment.SearchVideosFragment;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.CommonUtils;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.widget.ProgramTagLayout;
import net.lantetix.phone.widget.bar.IdPositionListener;
import net.lantetix.phone.widget.bar.TabBar;

public class SearchPageActivity extends MainPageActivity
        implements SearchView.OnQueryTextListener, IdPositionListener {

    /**
     * setQuery casts every fragment the pager has created to this type, so each result fragment
     * class it builds must implement it.
     */
    public interface QueryListener {
        /**
         * Invoke this method when the query text has been changed.
         *
         * @param query  the new query string;
         */
        void onQueryUpdated(String query);
    }

    /**
     * Most recent query first; kept in step with the tags in tagLayout and capped at MAX_HISTORY
     * by onQueryTextSubmit.
     */
    private ArrayList<String> history;
    private SearchPagerAdapter pagerAdapter;
    private View historyContainer;
    private ProgramTagLayout tagLayout;
    private IEtPreference prefs;
    private EtSearchView searchView;
    private TabLayout tabLayout3;
    private ViewPager viewPager;
    /**
     * Set only when a history tag is clicked, so the submit that follows logs a history search
     * instead of a typed one; it is cleared after that log.
     */
    private String pendingQuery;
    private final int MAX_HISTORY = 10;
    /**
     * Joins history entries into one stored string and splits it again on load, so a query that
     * contains a comma comes back as separate entries.
     */
    private final String SEPARATOR = ",";
    /**
     * Set in onPause and consumed in onResume, so focus is moved off the search box only when
     * returning from a pause.
     */
    private boolean paused3 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_search_page);
        setupToolbar();
        initViews();
        // Must follow initViews, because loading adds tags to tagLayout and may hide
        // historyContainer, and both are looked up there.
        loadHistory();

        Analytics2.logScreen(getString(R.string.ga_news_search_page));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing focus fires the search view's focus listener, which hides the history and shows
        // results; focusing the pager keeps focus away from the box.
        if (paused3) {
            if (searchView != null) {
                searchView.clearFocus();
            }
            viewPager.requestFocus();
            paused3 = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //  toggle flag
        paused3 = true;

        // The in-memory list is written out on every pause; prefs was already set by loadHistory
        // during onCreate.
        saveHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pageListener is a field, so the same instance registered in initViews is removed here.
        viewPager.removeOnPageChangeListener(pageListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home action logs a back event and returns false, reporting the item as not
        // consumed here.
        if (item.getItemId() == android.R.id.home) {
            Logger.logDebug("SearchPageActivity", "[onOptionsItemSelected] Action Back " + this);
            initObservable();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the same back event as the toolbar home action.
        initObservable();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        final TabBar tabBar = getHeader();
        tabBar.setVisible(true);
    }

    /**
     * Chooses the starting result tab from the key_search_from extra, which defaults to "a" when
     * the extra or the whole bundle is missing. "j", "k" and "l" map to 1, "i" maps to 2, and
     * anything else maps to 0. These numbers match the ids and positions set in addTabs; for
     * example, "i" opens the album tab at position 2.
     */
    private int onPlaybackStarted() {
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        String search_from = "a";
        if (args != null) {
            search_from = args.getString("key_search_from", "a");
        } else {
            search_from = "a";
        }

        long tabId = 0;
        switch (search_from) {
            case "j":
            case "k":
            case "l":
                tabId = 1L;
                break;
            case "i":
                tabId = 2L;
                break;
            default:
                tabId = 0L;
                break;
        }
        return (int) tabId;
    }

    private void loadHistory() {
        prefs = ProviderRegistry.INSTANCE.getPreference();
        String userHistory = prefs.getAppPreference().getSearchHistory();
        // An empty stored string means no history: the list starts empty and the container is
        // hidden. Otherwise, for example, "cat,dog" becomes [cat, dog] and two tags in that order.
        if (userHistory.length() > 0) {
            List<String> tags = Arrays.asList(userHistory.split(SEPARATOR));
            // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
            // onQueryTextSubmit adds and removes entries.
            history = new ArrayList<>(tags);
            for (String tag : tags) {
                tagLayout.addTag(tag);
            }
        } else {
            history = new ArrayList<>(MAX_HISTORY);
            historyContainer.setVisibility(View.GONE);
        }
    }

    private void saveHistory() {
        // This is the inverse of loadHistory's split: [cat, dog] becomes "cat,dog". An empty list
        // stores "", which loadHistory treats as no history.
        StringBuilder userHistory = new StringBuilder();
        for (String query : history) {
            if (userHistory.length() == 0) {
                userHistory.append(query);
            } else {
                userHistory.append(SEPARATOR).append(query);
            }
        }
        prefs.getAppPreference().setSearchHistory(userHistory.toString());
    }

    private void initViews() {
        //  init viewPager and fragments
        viewPager = (ViewPager) findViewById(R.id.news_viewpager);
        // A limit of 2 keeps two pages on each side alive, so with three tabs every result
        // fragment stays created while any one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageListener);
        //  init tabs
        tabLayout3 = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout3.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.tab_bar_background));
        // history
        historyContainer = findViewById(R.id.search_history_container);
        tagLayout = (ProgramTagLayout) findViewById(R.id.tag_container);
        // Caps the tag row at the same count as the history list.
        tagLayout.setMaxCount(MAX_HISTORY);
        tagLayout.setTagClickListener(new ProgramTagLayout.TagClickListener() {
            @Override
            public void onTagClick(CharSequence tag) {
                if (searchView != null) {
                    // pendingQuery must be set before setQuery, because submitting with true calls
                    // onQueryTextSubmit at once, and that method reads the field for its analytics
                    // label.
                    pendingQuery = tag.toString();
                    searchView.setQuery(tag, true);
                    viewPager.requestFocus();
                }
            }
        });
        TextView clearSearchHistory = (TextView) findViewById(R.id.clear_search_history);
        clearSearchHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tags, the in-memory list and the stored string are cleared together, so a
                // later onPause writes back an empty string.
                tagLayout.removeAllViews();
                history.clear();
                historyContainer.setVisibility(View.GONE);
                prefs.getAppPreference().setSearchHistory("");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_news, menu);

        SearchManager sManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (sManager != null) {
            MenuItem searchMenuItem = menu.findItem(R.id.search);
            // Expanding the item and turning off iconified mode keep the search box open in the
            // toolbar instead of showing only an icon.
            searchMenuItem.expandActionView();
            // searchView is assigned only when the SearchManager exists, which is why the other
            // methods check it for null.
            searchView = (EtSearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(sManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(false);
            searchView.setFocusable(true);
            searchView.setQueryHint(getResources().getString(R.string.search_input_hint));

            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus shows history only if there is any, and hides results. Losing
                    // focus hides history and asks for results, which setResultsVisible still
                    // keeps hidden until a pager with tabs exists.
                    if (hasFocus) {
                        if (history.size() > 0) {
                            historyContainer.setVisibility(View.VISIBLE);
                        }
                        setResultsVisible(false);
                    } else {
                        if (history.size() > 0) {
                            historyContainer.setVisibility(View.GONE);
                        }
                        setResultsVisible(true);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The pager adapter is built on the first submit only. Later submits keep the same
        // fragments and just reset the viewed flags, so each tab is logged again for the new
        // query.
        if (pagerAdapter == null) {
            pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout3.setupWithViewPager(viewPager);

            // The starting tab is applied only on this first submit; later searches stay on the
            // current tab.
            int tabId = onPlaybackStarted();

            viewPager.setCurrentItem(tabId);
        } else {
            pagerAdapter.resetViewed();
        }
        // Logs the tab shown right after the submit; later page changes are logged by
        // pageListener.
        trackPageSelected(viewPager.getCurrentItem());
        // update query
        pagerAdapter.setQuery(query);
        // update history
        if (!history.remove(query) && history.size() >= MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        // A repeated query has already been taken from its old slot above, and only a new query
        // evicts the oldest entry when the list is full. For example, with 10 entries a new query
        // drops the last one and lands here at the front, leaving 10; a repeat also leaves 10 with
        // no eviction.
        history.add(0, query);
        // The tag row is reordered the same way, so it matches the history order.
        tagLayout.removeTag(query);
        tagLayout.addTagAt(query, 0);
        // keyboard and history
        setResultsVisible(true);
        historyContainer.setVisibility(View.GONE);
        if (searchView != null) {
            searchView.clearFocus();
        }
        viewPager.requestFocus();
        ViewUtils.hideKeyboard(this);
        // An empty pendingQuery means the query was typed, so it is logged as a normal search with
        // the query text. Otherwise it is logged as a history search with the tag text.
        if (TextUtils.isEmpty(pendingQuery)) {
            Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android").setAction(getString(R.string.ga_news_searching))
                    .setLabel(query).build());
        } else {
            Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android").setAction(getString(R.string.ga_history_searching))
                    .setLabel(pendingQuery).build());
            pendingQuery = null;
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves typing to the search view's default handling; results change only
        // on submit.
        return false;
    }

    @Override
    public void onPositionChanged(long newPosition, int count) {
        // newPosition is used as a tab id to store that tab's result count. The adapter is then
        // notified so the page titles, which include the count, are rebuilt.
        if (pagerAdapter != null) {
            SearchTab tab = pagerAdapter.findTabById((int)newPosition);
            if (tab != null) {
                tab.count = count;
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            trackPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //do nothing
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //do nothing
        }
    };

    /**
     * Logs a tab only the first time it is shown after each submit, with viewed as the guard. The
     * position is looked up as a tab id, which matches because ids 0 to 2 equal the positions.
     */
    private void trackPageSelected(int position) {
        if (pagerAdapter == null) {
            return;
        }
        SearchTab tab = pagerAdapter.findTabById(position);
        if (!tab.viewed) {
            tab.viewed = true;
            Analytics2.logScreen(String.format("%s/%s",
                    getString(R.string.ga_news_search_page_for_result), tab.gaLabel));

        }
    }

    private void initObservable() {
        Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android").setAction(getString(R.string.ga_news_searching_for_back)).build());
    }

    private void setResultsVisible(boolean visible) {
        // Results show only when asked and when a pager with at least one tab exists, so before
        // the first submit they stay hidden.
        int tabVisible = (visible && pagerAdapter != null && pagerAdapter.getCount() > 0) ? View.VISIBLE : View.GONE;
        viewPager.setVisibility(tabVisible);
        tabLayout3.setVisibility(tabVisible);
    }

    /**
     * Holds one tab's fixed id, title and analytics label, plus the result count shown in its
     * title and whether it was logged since the last submit.
     */
    private class SearchTab {
        SearchTab(long id, String title, String gaLabel) {
            this.id = id;
            this.title = title;
            this.gaLabel = gaLabel;
            this.count = 0;
        }

        long id;
        String title;
        String gaLabel;
        int count;
        boolean viewed;
    }

    private class SearchPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<SearchTab> tabs = new ArrayList<>(3);
        /**
         * Caches each created fragment by position so setQuery can push a new query into the ones
         * already made; it is sized after addTabs fills tabs.
         */
        private Fragment[] fragments;
        private String query;

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
            addTabs();
            fragments = new Fragment[tabs.size()];
        }

        private void addTabs() {
            String text = getResources().getString(R.string.search_tab_news);
            String gaLabel = getResources().getString(R.string.ga_news_search_tab_news);
            tabs.add(new SearchTab(0L, text, gaLabel));
            text = getResources().getString(R.string.search_tab_video);
            gaLabel = getResources().getString(R.string.ga_news_search_tab_video);
            tabs.add(new SearchTab(1L, text, gaLabel));
            text = getResources().getString(R.string.search_tab_album);
            gaLabel = getResources().getString(R.string.ga_news_search_tab_album);
            tabs.add(new SearchTab(2L, text, gaLabel));
        }

        public void setQuery(String query) {
            this.query = query;
            // Fragments not created yet are skipped here; they receive the stored query when
            // getItem builds them.
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    ((QueryListener) fragment).onQueryUpdated(query);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The cached fragment is reused. Otherwise a new one is chosen by tab id and seeded
            // with the current query: id 1 gives a video fragment, id 2 an album fragment and any
            // other id a news fragment.
            Fragment fragment = fragments[position];
            if (fragment == null) {
                SearchTab tab = tabs.get(position);
                if (tab.id == 1L) {
                    fragment = SearchVideosFragment.newInstance(query);
                    fragments[position] = fragment;
                } else if (tab.id == 2L) {
                    fragment = SearchAlbumFragment.newInstance(query);
                    fragments[position] = fragment;
                } else {
                    fragment = SearchNewsFragment.newInstance(query);
                    fragments[position] = fragment;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SearchTab tab = tabs.get(position);
            // The count comes from onPositionChanged and stays 0 until one arrives.
            String badge = CommonUtils.formatBadgeParens(tab.count);
            return tab.title + badge;
        }

        /**
         * A linear search by id that returns null when no tab has that id, for example any value
         * outside 0 to 2.
         */
        SearchTab findTabById(int tabId) {
            SearchTab result = null;
            for (SearchTab tab : tabs) {
                if (tab.id == tabId) {
                    result = tab;
                    break;
                }
            }
            return result;
        }

        void resetViewed() {
            for (SearchTab tab : tabs) {
                tab.viewed = false;
            }
        }
    }
}
