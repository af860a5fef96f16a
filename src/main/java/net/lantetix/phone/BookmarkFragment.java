/*
 * Shows the user's bookmarked news or videos in a vertical list backed by a view model, with a
 * warning page for load errors and for an empty list. onCreate reads the arguments, gets the view
 * model, subscribes to its live data and builds the adapter, which outlives any view. onCreateView
 * wires the RecyclerView and warning page, and onViewCreated asks the view model to load. The
 * bookmark type argument (1 for news, 2 for video) picks the item layout, click target, empty-page
 * button and delete campaign. The host activity is cast to PlaybackController.PositionListener, is
 * told the item and selection counts, and drives selection and deletion through release() and
 * setMuted().
 */
package net.lantetix.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.modules.UserDialogs.LoginPromptDialog;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.BookmarkItemBean;
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkKt;
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean;
import net.lantetix.phone.mvp.view.adapter.BookmarkAdapter;
import net.lantetix.phone.mvp.view.adapter.SelectableAdapter;
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory;
import net.lantetix.phone.mvp.viewmodel.IBookmarkViewModel;
import net.lantetix.phone.mvp.viewmodel.impl.BookmarkViewModel;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.PlaybackController;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SpacingDecoration;

public class BookmarkFragment extends android.support.v4.app.Fragment implements PlaybackController {

    /**
     * Log tag, also passed to the view model factory.
     */
    private final String tag = BookmarkFragment.class.getSimpleName();

    private IBookmarkViewModel viewModel;

    /**
     * List handed to the news pager on a click. renderItems rebuilds it from each delivered list,
     * and a click passes the adapter position into it as the pager's start index.
     */
    private List<TrimmedNewsBean> items;
    private RecyclerView recyclerView;
    private BookmarkAdapter adapter;
    private ProgressBar progressBar;
    private WarningPageView warningPage = null;

    private String title;
    private String mainTitle;
    private String mainJson;
    private boolean trackingSent = false;
    /**
     * Read from the arguments with default 1 when the key is missing. With no arguments at all it
     * stays 0, which takes the non-video path for clicks and the non-news path for the empty page
     * and the delete campaign.
     */
    private int bookmarkType;

    /**
     * Login prompt. showAlertDialog replaces it and onDestroy dismisses it, so at most one is open
     * at a time.
     */
    private AlertDialog dialog;
    private DataAdapter.OnItemClickListener itemClickListener = new DataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Logger.logDebug(tag, "[onClick] position: " + position);
            Activity activity = getActivity();
            if (activity == null) {
                Logger.logWarn(tag, "[onItemClick] not attached to Activity");
                return;
            }

            BookmarkItemBean selectedItem = adapter.getItem(position);
            if (selectedItem == null) {
                Logger.logWarn(tag, "[onItemClick] Unavailable position!");
                return;
            }

            // Videos open the player by the item's main id with launch type 5. Every other type
            // opens the news pager over the whole list, starting at the clicked position.
            if (bookmarkType == 2) {
                ActivityLauncher.openVideoPlayer(activity, 5, selectedItem.getMainId());
            } else {
                Intent newsPageActivity = new Intent(activity, NewsContentPagerActivity.class);
                newsPageActivity.putExtras(NewsContentPagerActivity.ArgsBuilder
                        .create(items)
                        .withM1Title(getString(R.string.ga_menu_type_g))
                        .withM2Title(mainTitle)
                        .withM1Json(mainJson)
                        .withTitle(title + mainTitle)
                        .withPosition(position)
                        .withLaunchType(5)
                        .build());

                // These extras ask the pager to go back to the previous screen, naming
                // BookmarkActivity and carrying the m1 title and JSON from this fragment's
                // arguments.
                newsPageActivity.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);

                // Capacity 3 matches the three keys put below.
                Bundle fromBookmarkBundle = new Bundle(3);
                fromBookmarkBundle.putString("key_back_to_previous_class_name", BookmarkActivity.class.getName());

                fromBookmarkBundle.putString("m1_title", mainTitle);
                fromBookmarkBundle.putString("m1_json", mainJson);

                newsPageActivity.putExtra("key_back_to_previous_bundle", fromBookmarkBundle);
                activity.startActivity(newsPageActivity);
            }
        }
    };

    private WarningPageView.OnButtonClickListener warningPageButtonClickListener = new WarningPageView.OnButtonClickListener() {
        @Override
        public void onButtonClick(WarningPageView.PageState state) {
            final Activity activity = getActivity();
            // Clicks are ignored when there is no Activity or when isDetached() is true.
            if (activity == null || isDetached()) {
                return;
            }

            // Reload retries loading. Empty logs the analytics event for the news or video list
            // and then backs out of the activity.
            if (state == WarningPageView.PageState.Reload) {
                viewModel.refresh();
            } else if (state == WarningPageView.PageState.Empty) {

                if (bookmarkType == 2) {
                    Analytics2.logEvent(getString(R.string.ga_bookmark_direct_to_list), getString(R.string.type_video));
                } else {
                    Analytics2.logEvent(getString(R.string.ga_bookmark_direct_to_list), getString(R.string.type_news));
                }

                // The flag is set to false on the activity's intent before onBackPressed(), so it
                // is already false when back is handled.
                activity.getIntent().putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", false);
                activity.onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            mainTitle = args.getString("m1_title");
            mainJson = args.getString("m1_json");
            bookmarkType = args.getInt("net.lantetix.ETStarCN.BookmarkType", 1);
        }
        Logger.logDebug(tag, "[onCreate] ");

        // The provider is scoped to this fragment, so the same BookmarkViewModel comes back after
        // a configuration change. getActivity() must be non-null here, which holds once the
        // fragment is attached.
        android.arch.lifecycle.ViewModelProvider provider = ViewModelProviders.of(this, new BundleViewModelFactory(getActivity().getApplication(), args, tag));
        viewModel = provider.get(BookmarkViewModel.class);
        // The view model also observes this fragment's lifecycle events.
        getLifecycle().addObserver(viewModel);

        // Every observer uses this fragment as owner and is removed again in onDestroy().
        viewModel.getBookmarks().observe(this, new Observer<List<BookmarkItemBean>>() {
            @Override
            public void onChanged(List<BookmarkItemBean> items) {
                renderItems(items);
            }
        });

        viewModel.getToastMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

        // A value of 1 shows the progress bar and any other value hides it. Like the other
        // observers, this fires only while the fragment is started, which is after onCreateView
        // has set the views it touches.
        viewModel.getCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                if (state == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // A navigate event opens the login prompt, which showAlertDialog drops unless the fragment
        // is resumed.
        viewModel.getNavigateEvent().observe(this, new Observer<Unit>() {
            @Override
            public void onChanged(Unit v) {
                BookmarkFragment.this.showAlertDialog();
            }
        });

        // A login event switches the warning page to its Reload state so the user can retry.
        viewModel.getLoginEvent().observe(this, new Observer<Unit>() {
            @Override
            public void onChanged(Unit v) {
                warningPage.showPage(WarningPageView.PageState.Reload);
            }
        });

        // The adapter is built in onCreate rather than onCreateView, so it and its data survive
        // view recreation and are attached again in onCreateView.
        adapter = new BookmarkAdapter(ImageLoader.Companion.forFragment(this));
        adapter.setSelectionListener(new SelectableAdapter.SelectionListener() {
            @Override
            public void onSelectionCountChanged(int selectionCount) {
                // The host activity receives the selection count together with the bookmark type.
                // The cast requires the activity to implement PositionListener.
                android.support.v4.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((PlaybackController.PositionListener) activity).onPositionSettled(bookmarkType, selectionCount);
                }
            }
        });

        // Types other than 1 and 2 keep the adapter's default view type.
        if (bookmarkType == 2) {
            adapter.setViewType(DataAdapter.ItemType.ITEM_TYPE_SMALL_VIDEO.ordinal());
        } else if (bookmarkType == 1) {
            adapter.setViewType(DataAdapter.ItemType.ITEM_TYPE_SMALL_IMAGE.ordinal());
        }
        adapter.setOnItemClickListener(itemClickListener);

        // trackPageView is also called from setUserVisibleHint(). Its own guard keeps it to a single send.
        trackPageView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.news_list_fragment, container, false);
        Activity activity = getActivity();
        recyclerView = rootView.findViewById(R.id.recycler_view);

        setupWarningPage(rootView);

        progressBar = rootView.findViewById(R.id.pager_progressBar);
        // Hidden at first. The count observer then switches it between VISIBLE and GONE.
        progressBar.setVisibility(View.INVISIBLE);

        // The same dimension is used for the side, vertical and bottom spacing.
        int sideMargin = activity.getResources().getDimensionPixelSize(R.dimen.basic_margin_x1);
        int verticalMargin = activity.getResources().getDimensionPixelSize(R.dimen.basic_margin_x1);
        SpacingDecoration decoration = new SpacingDecoration();
        decoration.setItemMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
        decoration.setBottomSpacing(activity.getResources().getDimensionPixelSize(R.dimen.basic_margin_x1));
        recyclerView.addItemDecoration(decoration);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every new view triggers a reload, so bookmarks are fetched again whenever the view is
        // recreated.
        viewModel.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.getBookmarks().removeObservers(this);
        viewModel.getToastMessage().removeObservers(this);
        viewModel.getCount().removeObservers(this);
        viewModel.getNavigateEvent().removeObservers(this);
        viewModel.getLoginEvent().removeObservers(this);
        // The dialog is dismissed and cleared so it does not outlive the fragment.
        CommonUtils.dismissDialog(dialog);
        dialog = null;
    }

    private void setupWarningPage(View rootView) {
        warningPage = rootView.findViewById(R.id.warning_page);

        // Reload shows the error image and text with a reload button. Empty shows the no-bookmark
        // hint with a button text that depends on the type, and Empty stays on screen until data
        // arrives.
        warningPage.putPageResources(WarningPageView.PageState.Reload,
                R.drawable.ic_error_pic,
                R.string.something_error, R.string.dlg_btn_reload);

        if (bookmarkType == 1) {
            warningPage.putPageResources(WarningPageView.PageState.Empty,
                    R.drawable.ic_nobookmark,
                    R.string.bookmark_hint, R.string.news_bookmark_now);
        } else {
            warningPage.putPageResources(WarningPageView.PageState.Empty,
                    R.drawable.ic_nobookmark,
                    R.string.bookmark_hint, R.string.video_bookmark_now);
        }
        warningPage.showPage(WarningPageView.PageState.Empty);
        warningPage.setButtonClickListener(warningPageButtonClickListener);
    }

    /**
     * Inside this method, items is the parameter and the field is reached as this.items. A null
     * list means loading failed and shows Reload, an empty list shows Empty, and a non-empty list
     * shows the RecyclerView. In the first two cases the pager list is reset to an empty list.
     */
    private void renderItems(List<BookmarkItemBean> items) {
        if (items == null) {
            recyclerView.setVisibility(View.GONE);
            warningPage.setVisibility(View.VISIBLE);
            warningPage.showPage(WarningPageView.PageState.Reload);

            this.items = new ArrayList<>(1);
        } else if (items.size() == 0) {
            warningPage.setVisibility(View.VISIBLE);
            warningPage.showPage(WarningPageView.PageState.Empty);

            this.items = new ArrayList<>(1);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            warningPage.setVisibility(View.GONE);

            this.items = MemberXBookmarkKt.toTrimmedNewsBeans(items);
        }

        // The adapter always gets the delivered list, null included. The host activity then
        // receives the adapter's item count for this bookmark type.
        adapter.swapData(items);
        ((PlaybackController.PositionListener) getActivity()).onScrolled(bookmarkType, adapter.getItemCount());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the visible hint turns true, a page view that was skipped in onCreate can be sent
        // now.
        super.setUserVisibleHint(isVisibleToUser);
        trackPageView();
    }

    /**
     * Sends the page view at most once per instance. Without a Context, or when getUserVisibleHint() is false,
     * nothing is sent and a later call tries again.
     */
    private void trackPageView() {
        if (trackingSent) {
            return;
        }

        final Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        if (!getUserVisibleHint()) {
            return;
        }
        // The screen name combines the bookmark-list label with the title argument.
        final String levelTwoName = GaUtil.joinNonEmpty(getResources().getString(R.string.ga_bookmark_list), title);
        Analytics2.logScreen(levelTwoName);
        trackingSent = true;
    }

    // PlaybackController
    @Override
    public void release() {
        // Turns on selection mode in the adapter. Later selection changes reach the host through
        // the listener set in onCreate.
        adapter.setSelectionMode(true);
    }

    @Override
    public void setMuted(boolean isMuted) {
        // true deletes the selected bookmarks and then leaves selection mode. false only leaves
        // selection mode. The selection is read before selection mode is switched off.
        if (isMuted) {
            ArrayList<Long> ids = collectFavoriteIds(adapter.getSelectedItems());
            if (ids != null) {
                // Type 1 uses the news campaign and any other type uses the video campaign.
                String campaign = bookmarkType == 1
                        ? EtAppController.INSTANCE.getBookmarkNewsCampaign()
                        : EtAppController.INSTANCE.getBookmarkVideoCampaign();
                viewModel.deleteBookmarks(campaign, ids);
            }
        }
        adapter.setSelectionMode(false);
    }

    /**
     * Returns the favorite ids in selection order, or null for an empty selection so no delete
     * request is made. For example, three selected items give a list of three ids.
     */
    private ArrayList<Long> collectFavoriteIds(final ArrayList<BookmarkItemBean> items) {
        final int len = items.size();
        if (len == 0) {
            return null;
        }
        final ArrayList<Long> ids = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            ids.add(items.get(i).getFavoriteId());
        }
        return ids;
    }

    private void showAlertDialog() {
        // Events that arrive while the fragment is not resumed are dropped, not queued. Any
        // previous dialog is dismissed before a new one is shown.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        CommonUtils.dismissDialog(dialog);
        dialog = new LoginPromptDialog().createDialog(getActivity());
        dialog.show();
    }
}
