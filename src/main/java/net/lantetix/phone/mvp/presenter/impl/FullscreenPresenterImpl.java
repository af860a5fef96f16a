/*
 * Drives the fullscreen gallery for one album and its comment count. loadPhotos requests the
 * album, records it as read in the local database and passes the reply to showPhotos. showPhotos
 * merges in the ads given to setAds and sets title, subtitle, adult mask and share state on the
 * view. loadCommentCount requests a count for the URL from UrlBuilder.buildFbGraphUrl and shows
 * it, or zero. Both requests are registered with callManager: onPause cancels only the comment
 * request, and onDestroy cancels everything. setAds must come before the album reply arrives for
 * its ads to be merged.
 */
package net.lantetix.phone.mvp.presenter.impl;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.database.EtDataBase;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.mvp.data.bean.HaveReadBean;
import net.lantetix.phone.mvp.data.bean.HaveReadBeanKt;
import net.lantetix.phone.mvp.data.bean.PhotoBean;
import net.lantetix.phone.mvp.data.bean.PhotoMapper;
import net.lantetix.phone.mvp.data.bean.PhotosBean;
import net.lantetix.phone.mvp.data.responsevo.FbCommentCountRespVo;
import net.lantetix.phone.mvp.data.responsevo.PhotosMapper;
import net.lantetix.phone.mvp.data.responsevo.PhotosRespVo;
import net.lantetix.phone.mvp.model.api.AlbumApi;
import net.lantetix.phone.mvp.model.api.AlbumApiModel;
import net.lantetix.phone.mvp.model.api.CommonFeatureApi;
import net.lantetix.phone.mvp.model.api.MiscApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IFullscreenPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.view.PhotoGalleryView;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.UrlBuilder;

public class FullscreenPresenterImpl implements IFullscreenPresenter {

    private static final String TAG = FullscreenPresenterImpl.class.getSimpleName();

    private PhotoGalleryView view;
    private AlbumApi photosApi;
    private MiscApi fbCommentApi;
    private CompositeCall callManager;
    private IEtPreference provider;
    private HaveReadDao database;
    /**
     * Ads to place in the album; each position is an index into the photo list, used by
     * insertFlipAds.
     */
    private ArrayList<AdBean> flipAds;

    public FullscreenPresenterImpl(PhotoGalleryView view, IEtRetrofitApi etRetrofitApi,
                                   IEtPreference provider,
                                   ApiConfigProvider apiConfigProvider,
                                   EtDataBase etDataBase) {
        this.view = view;
        this.provider = provider;
        // Both API models get this class's TAG and share the injected Retrofit API and config
        // provider.
        photosApi = new AlbumApiModel(TAG, etRetrofitApi, apiConfigProvider);
        fbCommentApi = new CommonFeatureApi(TAG, etRetrofitApi, apiConfigProvider);
        database = etDataBase.haveReadDao();
        callManager = new CompositeCall();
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
        // Cancels only the call tagged "fb_comment_count", so an album load still in flight
        // continues. This tag must match the one passed in loadCommentCount.
        callManager.cancel("fb_comment_count");
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        callManager.cancelAll();
    }

    @Override
    public void setAds(ArrayList<AdBean> photoAdList) {
        flipAds = photoAdList;
    }

    @Override
    public void loadPhotos(long albumId) {
        // A non-positive id makes no request. showPhotos(null, null) takes the empty path and
        // calls showAlbumUnavailable.
        if (albumId <= 0) {
            Logger.logError(TAG, "[loadPhotosByAlbumId] no available album id: ", albumId);
            showPhotos(null, null);
        } else {
            photosApi.loadPhotos(albumId, callManager, new Callback<PhotosRespVo>() {
                @Override
                public void onResponse(Call<PhotosRespVo> call, Response<PhotosRespVo> response) {
                    // The read record is written on every HTTP response, before the body is
                    // checked. The insert runs on the RxJava io scheduler, so showPhotos does not
                    // wait for it.
                    HaveReadBean bean = new HaveReadBean((short) 1, albumId, (short) 2);
                    database.insert(HaveReadBeanKt.toHaveReadEntity(bean)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
                    // Retrofit gives a null body for an unsuccessful status, and showPhotos treats
                    // that as an unavailable album.
                    showPhotos(response.body(), null);
                }

                @Override
                public void onFailure(Call<PhotosRespVo> call, Throwable t) {
                    showPhotos(null, t);
                }
            });
        }
    }

    @Override
    public void loadCommentCount(String url) {
        String fbUrl = UrlBuilder.buildFbGraphUrl(url);
        // A null URL sends no request and shows a count of zero.
        if (fbUrl == null) {
            showFbCommentCount(null, null);
        } else {
            fbCommentApi.loadFbCommentCount(fbUrl, "fb_comment_count", callManager, new Callback<FbCommentCountRespVo>() {
                @Override
                public void onResponse(Call<FbCommentCountRespVo> call, Response<FbCommentCountRespVo> response) {
                    showFbCommentCount(response.body(), null);
                }

                @Override
                public void onFailure(Call<FbCommentCountRespVo> call, Throwable t) {
                    showFbCommentCount(null, t);
                }
            });
        }
    }

    /**
     * The reply is mapped only when present. The list shown is the mapped photos with ads
     * inserted, so its first entry may be an ad.
     */
    private void showPhotos(PhotosRespVo photosRespVo, Throwable t) {
        PhotosBean photos = photosRespVo == null ? null : PhotosMapper.toPhotosBean(photosRespVo);
        boolean hasShareUrl = false;
        boolean adultMaskEnabled = false;
        String description = null;
        // There are three outcomes: an error calls showLoadError, a non-empty album is shown, and
        // a null or empty album calls showAlbumUnavailable. The failure paths keep the null and false
        // defaults for the four calls below.
        if (t != null) {
            view.showTitle(null);
            view.showLoadError();
        } else if (photos != null && photos.getPhotos().size() != 0) {
            view.showTitle(photos.getTitle());
            List<PhotoBean> list = PhotoMapper.toPhotoBeans(photos);
            insertFlipAds(list);
            view.showPhotos(list);
            PhotoBean firstBean = list.get(0);
            // An ad in the first slot leaves the subtitle null instead of showing that entry's
            // text.
            description = firstBean.getAd() != null ? null : firstBean.getDescription();
            // Decided by CommonUtils.isEnabledWithFlag from the preference provider and the
            // album's adult flag.
            adultMaskEnabled = CommonUtils.isEnabledWithFlag(provider, photos.isAdult());
            hasShareUrl = !TextUtils.isEmpty(photos.getUrlShare());
        } else {
            view.showTitle(null);
            view.showAlbumUnavailable();
        }
        view.showSubtitle(description);
        view.setAdultMaskEnabled(adultMaskEnabled);
        view.setShareEnabled(hasShareUrl);
        // setVisible follows the same flag as setShareEnabled, so both stay false on each failure
        // path.
        view.setVisible(hasShareUrl);
    }

    /**
     * Ads go in the order of flipAds, and each bounds check uses the list's current size, so
     * earlier insertions shift the positions of later ones. With 5 photos, ads at positions 5 and
     * 6 are both inserted: the first makes the list 6 long, which puts 6 in range. Alone, position
     * 6 would be skipped. Negative positions are always skipped.
     */
    private void insertFlipAds(List<PhotoBean> list) {
        if (flipAds != null && flipAds.size() != 0) {
            for (AdBean ad : flipAds) {
                int adPos = ad.getPosition();
                if (adPos >= 0 && adPos < list.size() + 1) {
                    // The placeholder is built from zero and empty-string arguments and then given
                    // the ad.
                    PhotoBean adBean = new PhotoBean(0, "", "", "", "");
                    adBean.setAd(ad);
                    Logger.logDebug(TAG, "[insertFlipAdsToList] pos: ", adPos, ", url: ", ad.getLinkUrl());
                    list.add(adPos, adBean);
                }
            }
        }
    }

    private void showFbCommentCount(FbCommentCountRespVo fbCommentCountRespVo, Throwable t) {
        // Zero covers a failure, a null body and a reply without a share object.
        int commentCount = (t == null && fbCommentCountRespVo != null
                && fbCommentCountRespVo.getShare() != null)
                ? fbCommentCountRespVo.getShare().getCommentCount()
                : 0;
        view.showCommentCount(commentCount);
    }
}
