/*
 * Hosts a ViewPager with one page per invoice prize term, taken from the fragment arguments, and
 * links it to the tab container and banner supplied by the host activity, which must implement
 * ComponentProvider. The feature title resource decides whether the pages are InvoicePrizeFragment
 * or CheckPrizeFragment, and it also goes into the analytics names. Lifecycle callbacks are
 * forwarded to the presenter and start or stop the banner. Selecting a page logs a screen view
 * once per position and a term event every time.
 */
package net.lantetix.phone.mvp.view.fragment;

import com.google.android.gms.analytics.HitBuilders;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;
import net.lantetix.phone.mvp.data.bean.InvoiceResBean;
import net.lantetix.phone.mvp.presenter.IPrizeNumbersPagerPresenter;
import net.lantetix.phone.mvp.presenter.impl.PrizeNumbersPagerPresenterImpl;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.ViewContract;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.widget.EtBanner;
import net.lantetix.phone.widget.bar.BannerController;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.TabContainer;

/**
 * fragment with a pager showing one page per invoice prize term
 *
 */
public class PrizeNumbersPagerFragment extends Fragment implements ViewContract {

    /**
     * Log tag
     */
    private static final String TAG = "p";

    private TabContainer tabs;
    private BannerController bannerController;
    private ViewPager pager;
    /**
     * Created in onCreate, before any view exists, so the invoices can be set before onCreateView
     * attaches the adapter to the pager.
     */
    private PrizeTermPagerAdapter adapter;
    private IPrizeNumbersPagerPresenter presenter;

    /**
     * Compared with R.string.invoice_prize_numbers in getItem to choose the page type. It is also
     * the middle part of the analytics names.
     */
    private int featureTitleRes = R.string.invoice_prize_numbers;
    /**
     * Passed only to CheckPrizeFragment pages.
     */
    private InvoiceResBean invoiceResources;

    /**
     * Positions already logged as screen views. contains compares Integer values with equals.
     */
    private ArrayList<Integer> trackedPositions = new ArrayList<>(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get related component from fragment activity
        ComponentProvider componentProvider = (ComponentProvider) getActivity();
        tabs = componentProvider.getTabContainer();
        bannerController = componentProvider.getBanner();

        // create presenter
        presenter = new PrizeNumbersPagerPresenterImpl(this,
                ProviderRegistry.INSTANCE.getRetrofitApi(),
                ProviderRegistry.INSTANCE.getAppData());

        // create adapters for pager
        adapter = new PrizeTermPagerAdapter(getChildFragmentManager());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // invoice prize data
            ArrayList<InvoicePrizeBean.InvoiceBean> invoices = bundle.getParcelableArrayList("net.lantetix.ETStarCN.DataBean");
            // Without arguments the adapter has no list, its count is 0, and updateTabs hides the
            // tabs.
            adapter.setInvoices(invoices);

            // invoice feature resource
            featureTitleRes = bundle.getInt("net.lantetix.ETStarCN.InvoiceFeature", R.string.invoice_prize_numbers);

            // invoice data
            invoiceResources = bundle.getParcelable("net.lantetix.ETStarCN.InvoiceResources");
        }

        // The first page is logged here, and later pages are logged from onPageSelected.
        // getActivity() is non-null during onCreate.
        trackPageView(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prize_numbers_pager, container, false);

        // setup page with pager
        pager = view.findViewById(R.id.invoice_tab_pager);
        // The listener is removed in onDestroyView, so recreating the view does not stack
        // duplicate listeners on a pager.
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(adapter);
        // The tab container is given the pager after setAdapter, so it sees the pages.
        tabs.setViewPager(pager);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the adapter is attached; the tab state depends only on the adapter's count.
        updateTabs();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();

        // start banner
        bannerController.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is started in onResume and stopped here. onStop also clears its listeners.
        presenter.onPause();

        // stop banner
        bannerController.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();

        // remove banner listeners
        clearBannerListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * Stops the banner, turns off auto scroll, and replaces both banner listeners with null, so
     * the banner stops scrolling and has no listeners once the fragment is stopped.
     */
    private void clearBannerListeners() {
        bannerController.stop();
        bannerController.setAutoScroll(false);
        bannerController.addPageListener((EtBanner.BannerClickListener) null);
        bannerController.addTimerListener((EtBanner.BannerStateCallback) null);
    }

    private void updateTabs() {
        // With no terms the tabs are hidden. Otherwise they are shown as the INVOICE list type.
        if (adapter.getCount() == 0) {
            tabs.hide();
        } else {
            tabs.setListType(TabContainer.ListType.INVOICE);
            tabs.show();
        }
    }

    /**
     * Logs a screen named from the invoice screen category, the feature title and the page title,
     * joined by GaUtil.joinNonEmpty. Each position is logged at most once per fragment instance.
     */
    private void trackPageView(int position) {
        Activity activity = getActivity();
        // Returns without logging and without recording the position when the fragment is
        // detached.
        if (activity == null) return;

        // avoid duplicate tracks
        if (trackedPositions.contains(position)) return;
        // The position stays recorded, so going back to a page logs nothing more.
        trackedPositions.add(position);

        Resources res = activity.getResources();
        String category = res.getString(R.string.ga_invoice_screen);
        String name = GaUtil.joinNonEmpty(category, res.getString(featureTitleRes), adapter.getPageTitle(position));
        Analytics2.logScreen(name);
    }

    /**
     * Unlike trackPageView, there is no deduplication: every call logs an event with category
     * "android", the prize-term action, and a label built the same way as the screen name.
     */
    private void trackPageTermEvent(int position) {
        Activity activity = getActivity();
        if (activity == null) return;

        Resources res = activity.getResources();
        String category = res.getString(R.string.ga_invoice_screen);
        String label = GaUtil.joinNonEmpty(category, res.getString(featureTitleRes), adapter.getPageTitle(position));
        String action = res.getString(R.string.ga_invoice_action_prize_term);
        Analytics2.logParams(new HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * State-saving adapter that creates one child fragment per invoice term.
     */
    private class PrizeTermPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        private ArrayList<InvoicePrizeBean.InvoiceBean> invoices;

        public PrizeTermPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the passed list itself and notifies observers so the page count is refreshed.
         */
        public void setInvoices(ArrayList<InvoicePrizeBean.InvoiceBean> invoices) {
            this.invoices = invoices;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            InvoicePrizeBean.InvoiceBean invoice = getInvoice(position);
            // Returns null for positions outside the list.
            if (invoice == null) return null;

            // InvoicePrizeFragment.onCreate reads the invoice under DataBean and the position for
            // its stripe color.
            Bundle args = new Bundle(3);
            args.putParcelable("net.lantetix.ETStarCN.DataBean", invoice);
            args.putInt("position", position);

            Fragment fragment;
            // Any feature id other than invoice_prize_numbers creates a CheckPrizeFragment, which
            // also receives invoiceResources.
            if (featureTitleRes == R.string.invoice_prize_numbers) {
                fragment = new InvoicePrizeFragment();
            } else {
                fragment = new CheckPrizeFragment();
                args.putParcelable("net.lantetix.ETStarCN.InvoiceResources", invoiceResources);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return (invoices == null) ? 0 : invoices.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            InvoicePrizeBean.InvoiceBean invoice = getInvoice(position);
            if (invoice != null) {
                Resources res = getContext().getResources();
                // Fills the term format with the year, the first month and the second month, in
                // that order.
                return String.format(res.getString(R.string.invoice_prize_term_format),
                        invoice.getInvoYear(),
                        invoice.getInvoFirstMonth(),
                        invoice.getInvoSecondMonth());
            } else {
                return "";
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the base finishUpdate is reported to Crashlytics and
            // swallowed, so the pager keeps running.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException exception) {
                Crashlytics.logException(exception);
            }
        }

        private InvoicePrizeBean.InvoiceBean getInvoice(int position) {
            // Guards against a missing list and positions at or beyond the end.
            if (invoices != null && position < invoices.size()) {
                return invoices.get(position);
            }
            return null;
        }
    }

    /* ==================================================
        listener for pager change
       ================================================== */

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // do nothing
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // do nothing
        }

        @Override
        public void onPageSelected(int position) {
            // Each selection logs a screen view only on the first visit to a position, and logs a
            // term event on every selection.
            trackPageView(position);
            trackPageTermEvent(position);
        }
    };
}
