/*
 * Backs an album search screen. Keyword searches go through the search model and their results are
 * mapped to album beans. A history of read ids lives in a local table, and onResume reloads it so
 * the view can mark albums already opened, while searchById records a new id there. Network calls
 * share a call holder that onPause cancels; the history query sits in a composite that onDestroy
 * disposes.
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
import net.lantetix.phone.mvp.data.responsevo.AlbumMapper2;
import net.lantetix.phone.mvp.data.responsevo.SearchAlbumsRespVo;
import net.lantetix.phone.mvp.model.SearchApi;
import net.lantetix.phone.mvp.model.api.SearchModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.ISearchListPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.view.AlbumView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchAlbumPresenterImpl implements ISearchListPresenter {

    private AlbumView view;
    private HaveReadDao searchDao;
    private SearchApi searchApi;
    private CompositeCall retrofitHolder;
    private EtCompositeDisposable disposables;
    /**
     * Latest history query, replaced on each reload.
     */
    private Disposable subscription = null;        // current subscription


    public SearchAlbumPresenterImpl(IEtRetrofitApi apiService,
                                    ApiConfigProvider apiConfigProvider,
                                    AlbumView view,
                                    HaveReadDao searchDao) {
        this.view = view;
        this.searchDao = searchDao;
        this.searchApi = new SearchModel("SearchAlbumPresenterImpl", apiService, apiConfigProvider);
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
        loadHistoryAlbums();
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
        searchApi.searchAlbums(keyword, retrofitHolder, new Callback<SearchAlbumsRespVo>() {
            @Override
            public void onResponse(Call<SearchAlbumsRespVo> call,
                                   Response<SearchAlbumsRespVo> response) {
                SearchAlbumsRespVo resp = response.body();
                // A missing album list shows an empty list instead of hiding the view; only a
                // failed call hides it.
                List<SearchAlbumsRespVo.Album> albums = resp.getAlbum();
                if (albums != null) {
                    view.showAlbums(AlbumMapper2.toAlbumBeans(albums));
                } else {
                    view.showAlbums(new ArrayList<>(1));
                }
            }

            @Override
            public void onFailure(Call<SearchAlbumsRespVo> call,
                                   Throwable t) {
                view.hideAlbums();
            }
        });
    }

    /**
     * Replaces any earlier history query: the old one leaves the composite before the new one is
     * stored and added. The query uses the same two short values that searchById stores with each
     * id, and an error passes null to the view.
     */
    public void loadHistoryAlbums() {
        disposables.remove(subscription);
        subscription = searchDao.queryByCidAndType((short) 1, (short) 1)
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
        HaveReadBean albumReadBean = new HaveReadBean(
                (short) 1,
                id,
                (short) 1);
        // Runs on the io scheduler with no handlers and outside the composite, so onDestroy does
        // not cancel it and an error never reaches the view.
        searchDao.insert(HaveReadBeanKt.toHaveReadEntity(albumReadBean))
                .subscribeOn(Schedulers.io())
                 .subscribe();
    }
}
