/*
 * Runs a subcategory screen. It finds the subcategory either from a bean passed in or from a
 * numeric id looked up in the bobuting_003 tab list, then loads its videos through bobuting_004
 * and copies the image and description back onto the held bean. It also reads, adds and deletes a
 * member bookmark for the subcategory through the bookmark source, and reads locally stored
 * records from the database. onResume starts all three loads, so onSubcategorySelected or
 * selectSubcategoryById must be called before it. Network calls are tracked by request key in a
 * CompositeCall and Rx subscriptions in a composite, and onDestroy releases both.
 */
package net.lantetix.phone.mvp.presenter.impl;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.database.EtDataBase;
import net.lantetix.phone.database.bookmark.HaveReadEntity;
import net.lantetix.phone.database.bookmark.HaveReadEntityKt;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.mvp.contract.MemberBookmarkSource;
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing003RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing004Mapper;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing004RespVo;
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo;
import net.lantetix.phone.mvp.data.responsevo.SubcategoryMapper2;
import net.lantetix.phone.mvp.model.api.ApiException;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.api.MediaApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.ISubcategoryPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.view.SubcategoryView;
import net.lantetix.phone.util.EtAppController;

public class SubcategoryPresenterImpl implements ISubcategoryPresenter {
    private MediaApi api;
    private HaveReadDao dao;
    private EtCompositeDisposable disposables;
    /**
     * Each of these four fields holds the latest subscription of its kind, so it can be taken out
     * of the composite before a new one replaces it.
     */
    private io.reactivex.disposables.Disposable bookmarkDisposable = null;
    private io.reactivex.disposables.Disposable subscriptionDisposable = null;
    private io.reactivex.disposables.Disposable favoriteVideosDisposable = null;
    private io.reactivex.disposables.Disposable localBookmarksDisposable = null;
    /**
     * Holds the current member bookmark, or null when the subcategory is not bookmarked; loadMore
     * and loadFavoriteVideos do nothing while it is null.
     */
    private MemberXBookmarkSubcategoryBean bookmark = null;
    private MemberBookmarkSource bookmarkRepository;
    private CompositeCall requestManager;
    private IEtStringRes resourceProvider;
    private SubcategoryBean subcategory;
    private SubcategoryView view;
    /**
     * Zero means no id was given; the id is read only while subcategory is null.
     */
    private long subcategoryId;

    /**
     * Wraps the raw Retrofit API in a BobutingApi tagged with this class name and takes the
     * read-record DAO from the database.
     */
    public SubcategoryPresenterImpl(IEtRetrofitApi api, ApiConfigProvider configProvider, IEtStringRes resourceProvider,
                                    EtDataBase dataBase, MemberBookmarkSource bookmarkRepository, SubcategoryView view) {
        this.resourceProvider = resourceProvider;
        this.api = new BobutingApi("SubcategoryPresenterImpl", api, configProvider);
        this.bookmarkRepository = bookmarkRepository;
        this.dao = dataBase.haveReadDao();
        this.view = view;
        this.requestManager = new CompositeCall();
        this.disposables = new EtCompositeDisposable(new io.reactivex.disposables.CompositeDisposable(), null);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // When only an id was given, subcategory is still null during this first call, so
        // loadBookmark returns at once; the bookmark loads on a later resume, after the lookup has
        // set the bean.
        loadSubcategories();
        loadLocalBookmarks();
        loadBookmark();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        // Cancels only the video request key; the bobuting_003 lookup and the Rx subscriptions
        // keep running until onDestroy.
        requestManager.cancel("bobuting_004");
    }

    @Override
    public void onDestroy() {
        requestManager.cancelAll();
        disposables.dispose();
    }

    @Override
    public void onSubcategorySelected(SubcategoryBean subcategory) {
        this.subcategory = subcategory;
    }

    @Override
    public void selectSubcategoryById(long id) {
        this.subcategoryId = id;
    }

    @Override
    public void loadSubcategories() {
        // A selected bean takes precedence over an id; with neither set, nothing is requested.
        if (subcategory != null) {
            fetchVideos();
        } else if (subcategoryId != 0) {
            fetchSubcategories();
        }
    }

    private void fetchVideos() {
        view.onLoadMore();
        api.loadFrBo004(subcategory.getUrl(), "bobuting_004", requestManager, new retrofit2.Callback<FrBoBuTing004RespVo>() {
            @Override
            public void onResponse(retrofit2.Call<FrBoBuTing004RespVo> call, retrofit2.Response<FrBoBuTing004RespVo> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, and onVideosLoaded
                // treats that like a failure.
                onVideosLoaded(response.body(), null);
            }

            @Override
            public void onFailure(retrofit2.Call<FrBoBuTing004RespVo> call, Throwable t) {
                onVideosLoaded(null, t);
            }
        });
    }

    private void fetchSubcategories() {
        view.showEnd();
        api.loadFrBo003("bobuting_003", requestManager, new retrofit2.Callback<FrBoBuTing003RespVo>() {
            @Override
            public void onResponse(retrofit2.Call<FrBoBuTing003RespVo> call, retrofit2.Response<FrBoBuTing003RespVo> response) {
                onSubcategoriesLoaded(response.body(), null);
            }

            @Override
            public void onFailure(retrofit2.Call<FrBoBuTing003RespVo> call, Throwable t) {
                onSubcategoriesLoaded(null, t);
            }
        });
    }

    private void onVideosLoaded(FrBoBuTing004RespVo respVo, Throwable t) {
        // A failure or null body hides the content and skips view.onRefresh, so the bean keeps its
        // earlier image and description.
        if (t != null || respVo == null) {
            view.hideContent();
        } else {
            List<VideoBean> videoBeans = FrBoBuTing004Mapper.toVideoBeans(respVo);
            if (videoBeans.size() == 0) {
                view.hideContent();
            } else {
                // The first video's date becomes the subcategory's first-video update time, which
                // refreshList sends when adding a bookmark and loadFavoriteVideos writes to an
                // existing one.
                subcategory.setFirstVideoUpdateTime(videoBeans.get(0).getDate());
                view.showVideos(videoBeans);
            }
            // Image and description are copied even when the video list is empty.
            SubcategoryBean subcategoryBean = FrBoBuTing004Mapper.toSubcategoryBean(respVo);
            subcategory.setImg(subcategoryBean.getImg());
            subcategory.setDescription(subcategoryBean.getDescription());
            view.onRefresh();
        }
    }

    private void onSubcategoriesLoaded(FrBoBuTing003RespVo respVo, Throwable t) {
        if (t != null || respVo == null) {
            // A failed lookup clears any bean set earlier, so the screen shows empty instead of
            // stale data.
            subcategory = null;
        } else {
            subcategory = findSubcategory(respVo.getTabs());
        }
        if (subcategory == null) {
            view.onEmpty();
        } else {
            view.showSubcategory(subcategory);
            // The id path chains straight into the video request, so one loadSubcategories call
            // makes both requests.
            fetchVideos();
        }
    }

    private SubcategoryBean findSubcategory(List<FrBoBuTing003RespVo.Item> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        SubcategoryBean subcategory = null;
        for (FrBoBuTing003RespVo.Item item : items) {
            // The null check guards the unboxing in the comparison, and the first match wins. For
            // example, with subcategoryId 42 and tabs with ids 7, 42 and 42, the second item is
            // mapped. With no match the result is null, and the caller shows the empty view.
            if (item.getId() != null && item.getId() == subcategoryId) {
                subcategory = SubcategoryMapper2.toSubcategoryBean(item);
                break;
            }
        }
        return subcategory;
    }

    @Override
    public void refreshList() {
        // Adds a bookmark holding the subcategory id, its first-video update time and the current
        // time. On success the returned bean becomes the bookmark; errors are reported with code
        // 4111.
        if (subcategory == null) {
            return;
        }
        // refreshList and loadMore share subscriptionDisposable, so starting either one takes the
        // other's pending subscription out of the composite before the field is overwritten.
        disposables.remove(subscriptionDisposable);
        long currentTime = DateTimeHelper.nowMillis();
        subscriptionDisposable = bookmarkRepository.addSubcategoryBookmark(
                subcategory.getId(), subcategory.getFirstVideoUpdateTime(), currentTime)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MemberXBookmarkSubcategoryBean>() {
                    @Override
                    public void accept(MemberXBookmarkSubcategoryBean bean) throws Exception {
                        setBookmark(bean);
                        view.showTitle(resourceProvider.getString(R.string.subscription));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        showError(4111, t);
                    }
                });
        disposables.add(subscriptionDisposable);
    }

    @Override
    public void loadMore() {
        // Deletes the bookmark by its favorite id under the app-wide subcategory campaign. On
        // success the bookmark is cleared; errors are reported with code 4112.
        if (bookmark == null) {
            return;
        }
        disposables.remove(subscriptionDisposable);
        subscriptionDisposable = bookmarkRepository.deleteBookmark(EtAppController.INSTANCE.getBookmarkSubcategoryCampaign(),
                bookmark.getFavoriteId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MemberXBaseRespVo>() {
                    @Override
                    public void accept(MemberXBaseRespVo memberXBaseRespVo) throws Exception {
                        setBookmark(null);
                        view.showTitle(resourceProvider.getString(R.string.cancelled_subscription));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        showError(4112, t);
                    }
                });
        disposables.add(subscriptionDisposable);
    }

    private void loadBookmark() {
        if (subcategory == null) {
            return;
        }
        disposables.remove(bookmarkDisposable);
        // A successful load stores the bean and then updates its first-video time, while an error
        // clears the bookmark. Either way, view.setLoading reflects the result.
        bookmarkDisposable = bookmarkRepository.getSubcategory(subcategory.getId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MemberXBookmarkSubcategoryBean>() {
                    @Override
                    public void accept(MemberXBookmarkSubcategoryBean bean) throws Exception {
                        setBookmark(bean);
                        loadFavoriteVideos();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        setBookmark(null);
                    }
                });
        disposables.add(bookmarkDisposable);
    }

    private void loadFavoriteVideos() {
        if (bookmark == null) {
            return;
        }
        disposables.remove(favoriteVideosDisposable);
        // Writes the subcategory's current first-video update time onto the existing bookmark; the
        // result is not observed.
        favoriteVideosDisposable = bookmarkRepository.updateSubcategoryFirstVideoTime(bookmark.getFavoriteId(),
                subcategory.getFirstVideoUpdateTime())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
        disposables.add(favoriteVideosDisposable);
    }

    private void setBookmark(MemberXBookmarkSubcategoryBean bean) {
        bookmark = bean;
        // The view receives whether a bookmark exists, so every change to the bookmark goes
        // through here to keep the view in step.
        view.setLoading(bookmark != null);
    }

    private void showError(int errorId, Throwable t) {
        // API errors switch the view to a page chosen by the caller's code (4111 or 4112); any
        // other throwable shows its message.
        if (t instanceof ApiException.ApiError) {
            view.setPage(errorId);
        } else {
            view.showError(t.getMessage());
        }
    }

    private void loadLocalBookmarks() {
        disposables.remove(localBookmarksDisposable);
        // Maps the matching entities to their id list. On error the view still gets an empty list,
        // so it always receives a list.
        localBookmarksDisposable = dao.queryByCidAndType((short) 2, (short) 1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<HaveReadEntity>>() {
                    @Override
                    public void accept(List<HaveReadEntity> entities) throws Exception {
                        view.showIds(HaveReadEntityKt.toIdList(entities));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showIds(new ArrayList<Long>());
                    }
                });
        disposables.add(localBookmarksDisposable);
    }
}
