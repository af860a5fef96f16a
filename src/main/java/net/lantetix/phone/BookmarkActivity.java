/*
 * Shows bookmarks in two swipeable tabs, one per bookmark type, each page a BookmarkFragment built
 * from its type and tab title plus the menu title and JSON taken from the launching intent. The
 * activity receives PlaybackController position callbacks: onScrolled stores a per-type count that
 * appears in the tab titles, and onPositionSettled records whether anything is selected. The
 * toolbar's edit action enters edit mode, which collapses the tab bar, locks swiping and replaces
 * the edit icon with a cancel-collection action enabled only while hasSelection is true. Up
 * navigation hands the current tab back to the parent as a one-letter type.
 */
package net.lantetix.phone;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mainpages.BaseMainPageActivity;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.CommonUtils;
import net.lantetix.phone.widget.AppViewPager;
import net.lantetix.phone.widget.HeightAnimator;
import net.lantetix.phone.widget.bar.PlaybackController;

/**
 * 收藏清單Activity<br />
 */
public class BookmarkActivity extends BaseMainPageActivity implements PlaybackController.PositionListener {
    @SuppressWarnings("unused")
    private static final String TAG = "BookmarkActivity";
    /**
     * Null until onCreate creates it, which is why onScrolled checks for null before reading its
     * items.
     */
    private BookmarkPagerAdapter pagerAdapter;
    private AppViewPager viewPager;
    private HeightAnimator tabBarHelper;
    /**
     * Decides which single action item onCreateOptionsMenu builds; it is changed only through
     * setEditMode.
     */
    private boolean editMode = false;
    /**
     * True when the last onPositionSettled reported a size above zero; setEditMode resets it to
     * false on every mode change, so the cancel action always starts disabled.
     */
    private boolean hasSelection;
    private String defaultTitle;
    /**
     * Copied from the launching intent's "m1_json" extra and passed unchanged into each page's
     * arguments.
     */
    private String dataJson;

    /**
     * type is both the bookmark type handed to the page and the key onScrolled matches its index
     * against; count is the number shown in the tab title.
     */
    private class BookmarkItem {
        int type;
        String title;
        int count;

        BookmarkItem(int type, String title, int count) {
            this.type = type;
            this.title = title;
            this.count = count;
        }
    }

    private class BookmarkPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Array order is tab order: type 1 at position 0 and type 2 at position 1. Both counts
         * start at 0 until onScrolled reports sizes.
         */
        BookmarkItem[] items = new BookmarkItem[]{
                new BookmarkItem(1, getString(R.string.type_news), 0),
                new BookmarkItem(2, getString(R.string.type_video), 0)
        };
        /**
         * Set by setPrimaryItem to the page the pager currently shows. While it is still null, the
         * instanceof check in setEditMode fails and the title and playback steps are skipped.
         */
        private Fragment currentFragment = null;


        BookmarkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            // Only positions 0 and 1 get a fragment; any other position returns null. getCount() reports
            // items.length, so a new item also needs a case here.
            switch (position) {
                case 0:
                case 1: {
                    f = new BookmarkFragment();
                    // Sized for the four values put below.
                    Bundle bundle = new Bundle(4);
                    bundle.putString("title", items[position].title);
                    bundle.putString("m1_title", defaultTitle);
                    bundle.putString("m1_json", dataJson);
                    bundle.putInt("net.lantetix.ETStarCN.BookmarkType", items[position].type);
                    f.setArguments(bundle);
                    break;
                }
            }
            return f;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is rebuilt from count on every call, so a tab shows a new count only after
            // the adapter is told its data changed, as onScrolled does.
            String tail = CommonUtils.formatBadgeParens(items[position].count);

            return items[position].title + tail;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The object is the fragment the pager instantiated for this position, so setEditMode
            // always acts on the visible page.
            currentFragment = (Fragment) object;
        }

        BookmarkItem getBookmarkItem(int position) {
            return items[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_bookmark);

        // The launching intent must carry extras; getExtras() returns null when it has none.
        dataJson = getIntent().getExtras().getString("m1_json");

        defaultTitle = getResources().getString(R.string.default_title_type_g);
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(defaultTitle);
        getPageHelper().setEnabled(false);
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_bar_background));
        pagerAdapter = new BookmarkPagerAdapter(getSupportFragmentManager());
        viewPager = (AppViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);//menu count, for keep fragment in memory.
        viewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(viewPager);
        Analytics2.logScreen(getResources().getString(R.string.ga_menu_type_g));

        // Created after the tab layout is wired to the pager; setTabBarVisible uses it to expand
        // or collapse the tab bar.
        tabBarHelper = new HeightAnimator(mTabLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (editMode) {
            MenuItem delItem = menu.add(0, R.id.et_action_delete, 0, R.string.cancel_collection);
            delItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // In edit mode the only action is cancel-collection, enabled only when something is
            // selected.
            delItem.setEnabled(hasSelection);
            Drawable delIcon = ContextCompat.getDrawable(this, R.drawable.ic_delete);
            // mutate() gives this icon its own state, so the alpha change below does not affect
            // other users of the same drawable resource.
            delIcon.mutate();
            if (!hasSelection) {
                // 0xb3 is 179 of 255, roughly 70% opacity, drawing the disabled action dimmed.
                delIcon.setAlpha(0xb3);
            }
            delItem.setIcon(delIcon);
        } else {
            // Outside edit mode the only action is an icon-only edit button with no title.
            MenuItem editItem = menu.add(0, R.id.et_action_edit, 0, null);
            editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            editItem.setIcon(R.drawable.ic_edit);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The cancel action leaves edit mode and asks the page to mute; the edit action enters
            // edit mode without muting.
            case R.id.et_action_delete:
                setEditMode(false, true);
                return true;
            case R.id.et_action_edit:
                setEditMode(true, false);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Intent getParentActivityIntent() {
        // When the parent intent is null it is returned as is, with no extras added.
        Intent intent = super.getParentActivityIntent();
        Bundle b = new Bundle(1);
        if (intent != null) {
            int position = viewPager.getCurrentItem();
            // Position 0 sends "a" and position 1 sends "k"; any other position would attach an
            // empty bundle.
            if (position == 0) {
                b.putString("m1_type", "a");
            } else if (position == 1) {
                b.putString("m1_type", "k");
            }
            intent.putExtra("net.lantetix.ETStarCN.BackData", b);
        }

        return intent;
    }


    @Override
    public void onBackPressed() {
        // Only when launched with ActionBackToPrevious does back act as a normal back, first
        // leaving edit mode; otherwise back always navigates up, even in edit mode.
        if (getIntent().getBooleanExtra("net.lantetix.ETStarCN.ActionBackToPrevious", false)) {
            if (editMode) {
                //cancel edit mode
                setEditMode(false, false);
            } else {
                super.onBackPressed();
            }
        } else {
            super.navigateUp();
        }
    }

    /**
     * The flag is set before invalidateOptionsMenu so the rebuilt menu matches the new mode.
     * setMute matters only when leaving edit mode.
     */
    private void setEditMode(boolean editMode, boolean setMute) {
        this.editMode = editMode;

        setTabBarVisible(!editMode);
        viewPager.setSwipeEnabled(!editMode);

        hasSelection = false;
        invalidateOptionsMenu();

        int position = viewPager.getCurrentItem();

        Fragment f = pagerAdapter.currentFragment;
        // Title and playback change only when the visible page is a PlaybackController. Entering
        // edit mode on tab 1 sets the title to the bookmark_edit text followed by that tab's title
        // and releases playback; leaving restores defaultTitle and applies setMute.
        if (f instanceof PlaybackController) {
            if (editMode) {
                String title = String.format("%s%s", getString(R.string.bookmark_edit), pagerAdapter.getBookmarkItem(position).title);
                getSupportActionBar().setTitle(title);
                ((PlaybackController) f).release();
            } else {
                getSupportActionBar().setTitle(defaultTitle);
                ((PlaybackController) f).setMuted(setMute);
            }
        }
    }

    private void setTabBarVisible(boolean visible) {
        if (visible) {
            tabBarHelper.expand();
        } else {
            tabBarHelper.collapse();
        }
    }

    @Override
    public void onScrolled(int index, int size) {
        if (pagerAdapter == null) {
            return;
        }

        for (BookmarkItem item : pagerAdapter.items) {
            if (item.type == index) {
                if (item.count != size) {
                    item.count = size;
                    // update counter contained in TAB titles.
                    pagerAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onPositionSettled(int index, int size) {
        // Only whether size is above zero matters; index is ignored. The menu is rebuilt only when
        // that flag flips, so repeated callbacks with the same state cost nothing.
        boolean hasSelection = (size > 0);
        if (hasSelection == this.hasSelection) {
            return;
        }

        this.hasSelection = hasSelection;
        invalidateOptionsMenu();
    }
}
