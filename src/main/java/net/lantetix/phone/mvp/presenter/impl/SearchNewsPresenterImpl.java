/*
 * Backs a news search screen. Keyword searches go through the search model and the news in the
 * response is mapped to item beans. A history of read ids lives in a local table, and onResume
 * reloads it so the view can mark items as read, while searchById records a new id there. Network
 * calls share a call holder that onPause cancels; the history query sits in a composite that
 * onDestroy disposes.
 */
package net.lantetix.phone.mvp.presenter.impl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.database.bookmark.HaveReadEntity;
import net.lantetix.phone.database.bookmark.HaveReadEntityKt;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.mvp.data.bean.HaveReadBean;
import net.lantetix.phone.mvp.data.bean.HaveReadBeanKt;
import net.lantetix.phone.mvp.data.bean.NewsItemBean;
import net.lantetix.phone.mvp.data.responsevo.NewsItemMapper;
import net.lantetix.phone.mvp.data.responsevo.SearchNewsRespVo;
import net.lantetix.phone.mvp.model.SearchApi;
import net.lantetix.phone.mvp.model.api.SearchModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.ISearchListPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.view.NewsListView2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchNewsPresenterImpl implements ISearchListPresenter {

    private NewsListView2 view;
    private HaveReadDao searchDao;
    private SearchApi searchApi;
    private CompositeCall retrofitHolder;
    private EtCompositeDisposable disposables;
    /**
     * Latest history query, kept so the next reload can take it out of the composite before
     * replacing it.
     */
    private Disposable subscription = null;        // current subscription

    public SearchNewsPresenterImpl(IEtRetrofitApi retrofitApi,
                                   ApiConfigProvider apiConfigProvider,
                                   NewsListView2 view,
                                   HaveReadDao searchDao) {
        this.view = view;
        this.searchDao = searchDao;
        searchApi = new SearchModel("SearchNewsPresenterImpl", retrofitApi, apiConfigProvider);
        retrofitHolder = new CompositeCall();
        disposables = new EtCompositeDisposable(new CompositeDisposable(), null);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Reloaded on every resume, so rows inserted since the last load show as read.
        loadHistoryNews();
    }

    @Override
    public void onPause() {
        // Searches still pending in the call holder are cancelled on every pause.
        retrofitHolder.cancelAll();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    @Override
    public void searchByKeyword(String keyword) {
        searchApi.searchNews(keyword, retrofitHolder, new Callback<SearchNewsRespVo>() {
            @Override
            public void onResponse(Call<SearchNewsRespVo> call, Response<SearchNewsRespVo> response) {
                // A null body, which Retrofit gives for a non-success status, hides the list just
                // as a failure does; a body with no news list shows an empty list.
                SearchNewsRespVo resp = response.body();
                if(resp == null) {
                    view.hideNews();
                    return;
                }
                view.showNews(toNewsItems(resp.getNews()));
            }

            @Override
            public void onFailure(Call<SearchNewsRespVo> call, Throwable t) {
                view.hideNews();
            }
        });
    }

    /**
     * Replaces any earlier history query, using the same two short values that searchById stores
     * with each id; an error passes null to markRead.
     */
    public void loadHistoryNews() {
        disposables.remove(subscription);
        subscription = searchDao.queryByCidAndType((short) 1, (short) 1)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<HaveReadEntity>>() {
                                    @Override
                                    public void accept(List<HaveReadEntity> haveReadEntities) throws
                                            Exception {
                                        view.markRead(HaveReadEntityKt.toIdList(haveReadEntities));
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        view.markRead(null);
                                    }
                                });
        disposables.add(subscription);
    }

    @Override
    public void searchById(long id) {
        HaveReadBean haveReadBean = new HaveReadBean(
                (short) 1,
                id,
                (short) 1);
        // Runs on the io scheduler with no handlers and outside the composite, so onDestroy does
        // not cancel it and an error never reaches the view.
        searchDao.insert(HaveReadBeanKt.toHaveReadEntity(haveReadBean))
                .subscribeOn(Schedulers.io())
                 .subscribe();
    }

    /**
     * Returns an empty list for null input; otherwise the cast holds only if the mapper returns an
     * ArrayList, and throws ClassCastException if it does not.
     */
    private ArrayList<NewsItemBean> toNewsItems(List<SearchNewsRespVo.News> news) {
        if(news == null) {
            return new ArrayList<NewsItemBean>(1);
        }

        return (ArrayList<NewsItemBean>) NewsItemMapper.toNewsItemBeans(news);
    }

}
