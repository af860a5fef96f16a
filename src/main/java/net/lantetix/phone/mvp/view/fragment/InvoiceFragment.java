/*
 * Hosts an invoice screen whose bottom bar switches among three child tabs: prize numbers, code
 * scanning and prize matching. Once the view exists, onViewCreated asks the presenter to load. The
 * presenter answers through showPrizes, showLoadError, showEmpty and showInvoiceResult, which
 * store the prize list and resources and switch between the reload page and the bar. Picking a bar
 * item runs showTab, which either refreshes the child tagged with that tab's title or builds a new
 * one from createTabFragment, packing the stored list and resources into its arguments. Each
 * lifecycle callback is passed on to the presenter.
 */
package net.lantetix.phone.mvp.view.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;
import net.lantetix.phone.mvp.data.bean.InvoiceResBean;
import net.lantetix.phone.mvp.presenter.IInvoiceFramePresenter;
import net.lantetix.phone.mvp.presenter.impl.InvoiceFramePresenterImpl;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.ActionView;
import net.lantetix.phone.mvp.view.InvoiceView;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.PopupManager;
import net.lantetix.phone.widget.bar.ProgressController;
import net.lantetix.phone.widget.bar.TabContainer;

public class InvoiceFragment extends BaseFragment implements InvoiceView {

    private static final String LOG_TAG = "m";
    /**
     * Each string id is both a tab's title and its key: bar position i maps to tabTitleIds[i],
     * getTabIcon and createTabFragment switch on the id, and showTab uses the resolved title text
     * as the child fragment's tag.
     */
    private static final int[] tabTitleIds = new int[]{
            R.string.invoice_prize_numbers,
            R.string.invoice_scan_code,
            R.string.invoice_prize_match
    };

    private AHBottomNavigation shortcutBar;
    private View shortcutShadow;
    private IInvoiceFramePresenter presenter;
    private TabContainer navHost;
    private ProgressController progressController;
    /**
     * Last list passed to showPrizes; it is copied into every new tab's arguments, so a tab built
     * before any data arrives gets whatever this holds then, possibly null.
     */
    private ArrayList<InvoicePrizeBean.InvoiceBean> invoiceList;
    /**
     * Set by showInvoiceResult and read only when a scan or prize-match tab is created; a tab
     * already on screen does not receive later results.
     */
    private InvoiceResBean invoiceResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is not a ComponentProvider, navHost and progressController stay null, so later
        // uses check them.
        Activity activity = getActivity();
        if (activity instanceof ComponentProvider) {
            ComponentProvider container = (ComponentProvider) activity;
            navHost = container.getTabContainer();
            progressController = container.getProgress();
        }

        // The presenter holds this fragment as its view, so the InvoiceView methods below are how
        // its results come back here.
        presenter = new InvoiceFramePresenterImpl(this, ProviderRegistry.INSTANCE.getRetrofitApi(),
                ProviderRegistry.INSTANCE.getAppData());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_invoice_frame, container, false);

        bindViews(view);
        setupViews(view);

        // The warning page is set up as a reload page once here; updateContent later only toggles
        // its visibility.
        setWarningPage(WarningPageView.PageState.Reload, R.drawable.ic_error_pic, R.string.invoice_response_error, R.string.dlg_btn_reload);

        if (getActivity() instanceof ComponentProvider) {
            ((ComponentProvider) getActivity()).getMessageView().hideError();
        }

        if (navHost != null) {
            navHost.hide();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the first load only after bindViews has run, because the result handlers touch
        // the warning page and the bar.
        onActionDone();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guarded because progressController is only set when the activity is a ComponentProvider.
        if (progressController != null) {
            progressController.setMuted(false);
        }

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
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void showPrizes(ArrayList<InvoicePrizeBean.InvoiceBean> items) {
        invoiceList = items;

        // invoiceList is assigned before updateContent so that a tab built when the bar moves to
        // item 0 reads the new list in createTabFragment.
        updateContent(items);
    }

    @Override
    public void showLoadError() {
        // A load error and empty results both fall through to the reload page.
        updateContent(null);
    }

    @Override
    public void showEmpty() {
        updateContent(null);
    }

    @Override
    public void onActionDone() {
        presenter.reloadList();
        presenter.loadFirstPage();
    }

    @Override
    public String getScreenId() {
        return "n";
    }

    @Override
    public void showInvoiceResult(InvoiceResBean result) {
        // Only stores the result; no tab is rebuilt or refreshed here.
        invoiceResources = result;
    }

    private void bindViews(View view) {
        Activity activity = getActivity();

        shortcutBar = view.findViewById(R.id.invoice_shortcut_bar);
        shortcutShadow = view.findViewById(R.id.shortcut_shadow);

        // One bar item per tabTitleIds entry, in array order, so a bar position can index
        // tabTitleIds directly in tabSelectedListener.
        ArrayList<AHBottomNavigationItem> items = new ArrayList<>(tabTitleIds.length);
        for (int i = 0; i < tabTitleIds.length; i++) {
            String title = activity.getResources().getString(tabTitleIds[i]);
            Drawable image = ContextCompat.getDrawable(activity, getTabIcon(tabTitleIds[i]));

            items.add(new AHBottomNavigationItem(title, image));
        }

        shortcutBar.setDefaultBackgroundColor(ContextCompat.getColor(activity, R.color.shortcut_bar_background));
        shortcutBar.setAccentColor(ContextCompat.getColor(activity, R.color.shortcut_active_item));
        shortcutBar.setInactiveColor(ContextCompat.getColor(activity, R.color.shortcut_inactive_item));
        shortcutBar.addItems(items);
        shortcutBar.setOnTabSelectedListener(tabSelectedListener);
    }

    private AHBottomNavigation.OnTabSelectedListener tabSelectedListener = new AHBottomNavigation.OnTabSelectedListener() {

        @Override
        public boolean onTabSelected(int position, boolean wasSelected) {
            Activity activity = getActivity();
            // With no activity, or one that is finishing, the selection is refused by returning
            // false, and no tab is shown and no event is logged.
            if (activity != null && !activity.isFinishing()) {
                showTab(tabTitleIds[position]);

                if (navHost != null) {
                    navHost.hide();
                }

                // The analytics label joins the invoice screen name and the selected tab's title
                // with a slash.
                String gaDest = String.format("%s/%s",
                        activity.getResources().getString(R.string.ga_invoice_screen),
                        activity.getResources().getString(tabTitleIds[position]));
                Analytics2.logParams(new HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(activity.getResources().getString(R.string.ga_action_footer))
                        .setLabel(gaDest)
                        .build());
            } else {
                return false;
            }

            return true;
        }
    };

    private Fragment createTabFragment(int tabId, Bundle args) {
        // Stays null for an id outside tabTitleIds, and that null is returned; showTab checks for
        // it.
        Fragment fragment = null;

        // A missing bundle is replaced so the list and tab data can always be attached.
        if (args == null) {
            args = new Bundle();
        }

        args.putParcelableArrayList("net.lantetix.ETStarCN.DataBean", invoiceList);

        if (tabId == R.string.invoice_prize_numbers) {
            fragment = new PrizeNumbersPagerFragment();
            // Prize numbers and prize match share PrizeNumbersPagerFragment; the InvoiceFeature
            // value, the tab's own id, tells the pager which mode it runs in, and only the match
            // mode also gets invoiceResources.
            args.putInt("net.lantetix.ETStarCN.InvoiceFeature", tabId);
        } else if (tabId == R.string.invoice_scan_code) {
            fragment = new InvoiceScanFragment();
            args.putInt("net.lantetix.ETStarCN.BarcodeType", 2);
            args.putParcelable("net.lantetix.ETStarCN.InvoiceResources", invoiceResources);
        } else if (tabId == R.string.invoice_prize_match) {
            fragment = new PrizeNumbersPagerFragment();
            args.putInt("net.lantetix.ETStarCN.InvoiceFeature", tabId);
            args.putParcelable("net.lantetix.ETStarCN.InvoiceResources", invoiceResources);
        }

        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void showTab(int tabId) {
        FragmentManager manager = getChildFragmentManager();
        // Committing a transaction after state is saved throws IllegalStateException, so the tab
        // switch is dropped here, not deferred.
        if (manager.isStateSaved()) {
            return;
        }

        Resources resources = getContext().getResources();
        String tag = resources.getString(tabId);

        Fragment fragment = manager.findFragmentByTag(tag);
        // A child already registered under this title is refreshed through onActionDone instead of
        // being rebuilt.
        if (fragment != null && fragment instanceof ActionView) {
            ((ActionView) fragment).onActionDone();
            Logger.logNotice(LOG_TAG, "[setInvoiceItem] refresh content: ", tag);
        } else {
            Logger.logNotice(LOG_TAG, "[setInvoiceItem] new content: ", tag);

            Activity activity = getActivity();
            // Only when something already fills the frame, that is on a switch rather than the
            // first tab, are the deep-link and push popups marked as not shown.
            if (manager.findFragmentById(R.id.invoice_frame) != null
                    && activity instanceof ComponentProvider) {
                PopupManager controller = ((ComponentProvider) activity).getPopupManager();
                controller.setShown(PopupManager.PopupType.DEEP_LINK, false);
                controller.setShown(PopupManager.PopupType.PUSH, false);
            }

            // The tab gets a copy that still holds the launch type; this fragment's own arguments drop it.
            Bundle args = getArguments();
            Bundle childArgs = null;
            if (args != null) {
                childArgs = (Bundle) args.clone();
                // Tabs built later from these arguments therefore no longer see the launch type.
                args.remove("key_launch_type");
            }

            fragment = createTabFragment(tabId, childArgs);
            if (fragment != null) {
                FragmentTransaction trans = manager.beginTransaction();
                // replace removes whatever held invoice_frame and registers the new child under
                // the title tag that findFragmentByTag searches for above.
                trans.replace(R.id.invoice_frame, fragment, tag);
                trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                trans.commit();
            }
        }
    }

    private void updateContent(ArrayList<InvoicePrizeBean.InvoiceBean> items) {
        // Null and empty lists are treated alike: the reload page shows and the bar and its shadow
        // hide.
        if (items == null || items.size() == 0) {
            showWarningPage(WarningPageView.PageState.Reload, View.VISIBLE);

            setShortcutVisibility(View.GONE);
        } else {
            showWarningPage(WarningPageView.PageState.Reload, View.GONE);

            setShortcutVisibility(View.VISIBLE);
            // Each non-empty result moves the bar back to its first tab, prize numbers.
            shortcutBar.setCurrentItem(0);
        }
    }

    private void setShortcutVisibility(int state) {
        // The null checks let this run even if bindViews has not set the views.
        if (shortcutBar != null) {
            shortcutBar.setVisibility(state);
        }

        if (shortcutShadow != null) {
            shortcutShadow.setVisibility(state);
        }
    }

    private int getTabIcon(int tabString) {
        if (tabString == R.string.invoice_prize_numbers) {
            return R.drawable.ic_shortcut_invoice_prize_numbers;
        } else if (tabString == R.string.invoice_scan_code) {
            return R.drawable.ic_shortcut_invoice_scan_code;
        } else if (tabString == R.string.invoice_prize_match) {
            return R.drawable.ic_shortcut_invoice_prize_match;
        }

        // An id outside the three tabs gets a platform icon rather than failing.
        return android.R.drawable.ic_delete;
    }
}
