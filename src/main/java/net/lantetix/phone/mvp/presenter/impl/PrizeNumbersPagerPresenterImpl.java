/*
 * Presenter for the prize-numbers pager that keeps a request manager and a banner tag. Its only
 * lifecycle action is cancelling this instance's tagged banner requests when the view stops.
 */
package net.lantetix.phone.mvp.presenter.impl;

import net.lantetix.phone.mvp.model.api.AdApi;
import net.lantetix.phone.mvp.model.api.AdApiModelImpl;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IPrizeNumbersPagerPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.view.ViewContract;
import net.lantetix.phone.mvp.view.fragment.PrizeNumbersPagerFragment;
import net.lantetix.phone.util.AppUtils;

/**
 * Implementation of IPrizeNumbersPagerPresenter.
 * <br>
 * This is the interaction connection between view and model.
 *
 */

public class PrizeNumbersPagerPresenterImpl implements IPrizeNumbersPagerPresenter {
    /**
     * The log tag comes from the fragment's simple class name, not from this class.
     */
    private final static String logTag = PrizeNumbersPagerFragment.class.getSimpleName();

    private AdApi bannerApi;
    private ViewContract view;
    /**
     * The tag includes this instance's hashCode, so cancelling it does not affect other
     * presenters' banner requests.
     */
    private final String bannerRequestTag;

    private CompositeCall requestManager;

    public PrizeNumbersPagerPresenterImpl(ViewContract view, IEtRetrofitApi etRetrofitApi, ApiConfigProvider apiConfig) {
        bannerRequestTag = AppUtils.INSTANCE.joinTags(
                "ad_banner", hashCode());
        this.bannerApi = new AdApiModelImpl(logTag, etRetrofitApi, apiConfig);
        this.view = view;
        this.requestManager = new CompositeCall();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        // Cancels only calls carrying the banner tag. onDestroy does nothing further.
        requestManager.cancel(bannerRequestTag);
    }

    @Override
    public void onDestroy() {

    }

}
