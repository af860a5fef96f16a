/*
 * Backs a video search screen. Keyword searches go through the search model and the whole response
 * is mapped to video beans. A history of read ids lives in a local table, and onResume reloads it
 * so the view can mark videos already opened, while searchById records a new id there. The call
 * holder and the history composite are both released only in onDestroy.
 */
package net.lantetix.phone.mvp.presenter.impl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.lantetix.phone.database.bookmark.HaveReadEntity;
import net.lantetix.phone.database.bookmark.HaveReadEntityKt;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.mvp.data.bean.HaveReadBean;
import net.lantetix.phone.mvp.data.bean.HaveReadBeanKt;
import net.lantetix.phone.mvp.data.responsevo.SearchVideosRespVo;
import net.lantetix.phone.mvp.data.responsevo.VideoMapper;
import net.lantetix.phone.mvp.model.SearchApi;
import net.lantetix.phone.mvp.model.api.SearchModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.ISearchListPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.view.VideoListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchVideosPresenterImpl implements ISearchListPresenter {
    private final static String LOG_TAG = SearchVideosPresenterImpl.class.getSimpleName();

    private CompositeCall retrofitHolder;
    private VideoListView view;
    private HaveReadDao searchDao;
    private SearchApi searchApi;
    private EtCompositeDisposable disposables;
    /**
     * Latest history query, kept so the next reload can take it out of the composite before
     * replacing it.
     */
    private Disposable subscription = null;        // current subscription

    public SearchVideosPresenterImpl(IEtRetrofitApi retrofitApi,
                                     ApiConfigProvider apiConfigProvider,
                                     VideoListView view, HaveReadDao searchDao) {
        this.view = view;
        this.searchDao = searchDao;
        this.searchApi = new SearchModel(LOG_TAG, retrofitApi, apiConfigProvider);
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
        // Reloaded on every resume, so rows inserted since the last load are picked up.
        loadHistoryVideos();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Searches are cancelled only here, not on pause, so a search still in flight while the
        // screen is paused goes on to reach the view.
        retrofitHolder.cancelAll();
        disposables.dispose();
    }

    @Override
    public void searchByKeyword(String keyword) {
        searchApi.searchVideos(keyword, retrofitHolder, new Callback<SearchVideosRespVo>() {
            @Override
            public void onResponse(Call<SearchVideosRespVo> call,
                                   Response<SearchVideosRespVo> response) {
                SearchVideosRespVo resp = response.body();
                // A null body, which Retrofit gives for a non-success status, hides the list just
                // as a failure does.
                if (resp == null) {
                    view.hideVideos();
                    return;
                }
                view.showVideos(VideoMapper.toVideoBeans(resp));
            }

            @Override
            public void onFailure(Call<SearchVideosRespVo> call,
                                   Throwable t) {
                view.hideVideos();
            }
        });
    }

    /**
     * Replaces any earlier history query, using the same two short values that searchById stores;
     * the first value, 2, differs from the 1 used by the album and news presenters. An error
     * passes null to the view.
     */
    public void loadHistoryVideos() {
        disposables.remove(subscription);
        subscription = searchDao.queryByCidAndType((short) 2, (short) 1)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<HaveReadEntity>>() {
                                    @Override
                                    public void accept(List<HaveReadEntity> haveReadEntities) throws
                                            Exception {
                                        view.showSelectedIds(HaveReadEntityKt.toIdList(haveReadEntities));
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        view.showSelectedIds(null);
                                    }
                                });
        disposables.add(subscription);
    }

    @Override
    public void searchById(long id) {
        HaveReadBean haveReadBean = new HaveReadBean(
                (short) 2,
                id,
                (short) 1);
        // Runs on the io scheduler with no handlers and outside the composite, so onDestroy does
        // not cancel it and an error never reaches the view.
        searchDao.insert(HaveReadBeanKt.toHaveReadEntity(haveReadBean))
                .subscribeOn(Schedulers.io())
                 .subscribe();
    }
}
