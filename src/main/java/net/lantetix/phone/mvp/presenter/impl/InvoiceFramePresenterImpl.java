/*
 * Drives an invoice view with two independent loads. reloadList fetches invoice info under a
 * per-instance tag, and state prevents overlapping loads and drops callbacks that arrive after
 * cancelLoading. Entries are kept only when their code is "200", and at least 2 kept entries give
 * DONE; anything else gives ERROR, and showInvoices then shows either the prizes or the error.
 * loadFirstPage fetches resources under a fixed tag and always passes a bean to the view.
 * onDestroy cancels both loads.
 */
package net.lantetix.phone.mvp.presenter.impl;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;
import net.lantetix.phone.mvp.data.bean.InvoiceResBean;
import net.lantetix.phone.mvp.data.responsevo.GetInvoiceInfoRespVo;
import net.lantetix.phone.mvp.data.responsevo.InvoiceResourcesRespVo;
import net.lantetix.phone.mvp.data.responsevo.InvoicePrizeMapper;
import net.lantetix.phone.mvp.data.responsevo.InvoiceResMapper;
import net.lantetix.phone.mvp.model.api.InvoiceApiImpl;
import net.lantetix.phone.mvp.model.api.InvoiceApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IInvoiceFramePresenter;
import net.lantetix.phone.mvp.presenter.IListBasePresenter.LoadState;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.view.InvoiceView;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceFramePresenterImpl implements IInvoiceFramePresenter {
    private static final String TAG = InvoiceFramePresenterImpl.class.getSimpleName();

    // Model
    private InvoiceApi api;
    /**
     * DEFAULT at start, PROGRESSING while reloadList runs, then CANCEL, DONE or ERROR. Any value
     * other than PROGRESSING allows a new reload.
     */
    private LoadState state = LoadState.DEFAULT;

    private InvoiceView view;
    private CompositeCall requestManager;
    private String requestTag;

    public InvoiceFramePresenterImpl(InvoiceView view,  IEtRetrofitApi api,
                                     ApiConfigProvider provider){
        this.view = view;
        this.api = new InvoiceApiImpl(TAG, api, provider);
        requestManager = new CompositeCall();
        // Includes this instance's hashCode; the resources request uses the fixed string
        // "get_invoice_resources" instead.
        requestTag = AppUtils.INSTANCE.joinTags("get_invoice_info", hashCode());
    }

    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}


    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {
        // cancelLoading acts only while a reload is in progress. The resources request is
        // cancelled by its fixed tag either way.
        cancelLoading();
        requestManager.cancel("get_invoice_resources");
    }

    @Override
    public void reloadList() {
        // Ignores a reload while one is already running, so only one invoice-info request is in
        // flight.
        if (state == LoadState.PROGRESSING) {
            return;
        }
        state = LoadState.PROGRESSING;
        view.setRefreshing(true);
        api.loadInvoiceInfo(requestTag, requestManager, new Callback<GetInvoiceInfoRespVo>() {
            @Override
            public void onResponse(Call<GetInvoiceInfoRespVo> call, Response<GetInvoiceInfoRespVo> response) {
                // A response that arrives after cancelLoading set state to CANCEL is dropped; the
                // refresh indicator was already turned off there.
                if (state == LoadState.PROGRESSING) {
                    onInvoiceInfoLoaded(response.body(), null);
                }
            }

            @Override
            public void onFailure(Call<GetInvoiceInfoRespVo> call, Throwable t) {
                if (state == LoadState.PROGRESSING) {
                    onInvoiceInfoLoaded(null, t);
                }
            }
        });
    }

    /**
     * Public so callers can stop an in-progress reload. It marks the load as CANCEL before
     * cancelling, so late callbacks fail the PROGRESSING check.
     */
    public void cancelLoading() {
        if (state == LoadState.PROGRESSING) {
            state = LoadState.CANCEL;
            requestManager.cancel(requestTag);
            view.setRefreshing(false);
        }
    }

    @Override
    public void loadFirstPage() {
        api.loadInvoiceResources("get_invoice_resources",
                requestManager,
                new Callback<InvoiceResourcesRespVo>() {
                    @Override
                    public void onResponse(Call<InvoiceResourcesRespVo> call, Response<InvoiceResourcesRespVo> response) {
                        onResourcesLoaded(response.body(), null);
                    }

                    @Override
                    public void onFailure(Call<InvoiceResourcesRespVo> call, Throwable t) {
                        onResourcesLoaded(null, t);
                    }
                });
    }

    private void  onResourcesLoaded(InvoiceResourcesRespVo vo,
                                    Throwable throwable){
        InvoiceResBean invoiceResBean;
        if (throwable == null && vo != null) {
            invoiceResBean = InvoiceResMapper.toInvoiceRes(vo);
        } else {
            // On failure or a null body, the view gets the mapping of an empty response instead of
            // nothing.
            invoiceResBean = InvoiceResMapper.toInvoiceRes(new InvoiceResourcesRespVo());
        }
        view.showInvoiceResult(invoiceResBean);
    }

    /**
     * Sets state and hands the kept entries to showInvoices. For example, codes "200", "500",
     * "200" keep 2 entries, giving DONE. Codes "200", "404" keep 1, giving ERROR and a logged
     * exception. An empty mapped list, a null body or a failure gives ERROR with a null list.
     */
    private void onInvoiceInfoLoaded(GetInvoiceInfoRespVo vo, Throwable throwable){
        ArrayList<InvoicePrizeBean.InvoiceBean> invoiceList = null;
        if (vo != null && throwable == null){
            List<InvoicePrizeBean.InvoiceBean> tmpInvoiceList = InvoicePrizeMapper.toInvoiceList(vo);
            if (tmpInvoiceList.size() != 0) {
                invoiceList = new ArrayList<>(tmpInvoiceList.size());
                for (InvoicePrizeBean.InvoiceBean invoiceBean : tmpInvoiceList) {
                    if ("200".equals(invoiceBean.getCode())) {
                        invoiceList.add(invoiceBean);
                    } else {
                        Logger.logDebug(TAG, "[updateListState] fail to add invoice info...");
                    }
                }
                if (invoiceList.size() < 2){
                    state = LoadState.ERROR;
                    Logger.logException(new Exception("[updateListState] invoice size < 2"));
                } else {
                    state = LoadState.DONE;
                }
            } else {
                state = LoadState.ERROR;
            }
        } else {
            state = LoadState.ERROR;
        }
        // Passes a new copy of the kept list, or null when none was built.
        showInvoices(invoiceList == null? null : new ArrayList<>(invoiceList));
    }

    private void showInvoices(ArrayList<InvoicePrizeBean.InvoiceBean> invoiceList) {
        // Refreshing always stops first. ERROR leads to showLoadError, and EMPTY is never assigned in
        // this class.
        view.setRefreshing(false);
        if (state == LoadState.DONE) {
            view.showPrizes(invoiceList);
        } else if (state == LoadState.ERROR) {
            view.showLoadError();
        } else if (state == LoadState.EMPTY) {
            view.showEmpty();
        }
    }

}
