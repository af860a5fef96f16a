/*
 * Loads the live list and, when the presenter is destroyed, tells the view the start time of the
 * next upcoming live entry. loadTvWalls sends one request under a key built from "live_list" and
 * this instance's hash code. A successful response replaces the stored sub-menu list, and a
 * failure keeps the previous one. onDestroy cancels pending calls and then computes the time from
 * whatever list is stored, reporting 0 when no entry qualifies.
 */
package net.lantetix.phone.mvp.presenter.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lantetix.phone.mvp.data.bean.LiveBean;
import net.lantetix.phone.mvp.data.bean.LiveListBean;
import net.lantetix.phone.mvp.data.responsevo.LiveListMapper;
import net.lantetix.phone.mvp.data.responsevo.LiveListRespVo;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.api.MediaApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.ITvWallFramePresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.view.NextLiveTimeView;
import net.lantetix.phone.mvp.view.fragment.TvWallHostFragment;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Logger;

public class TvWallFramePresenterImpl implements ITvWallFramePresenter {
    /**
     * The tag comes from the host fragment's class name and serves both as the API tag and as the
     * log tag.
     */
    private static final String TAG = TvWallHostFragment.class.getSimpleName();

    private NextLiveTimeView view;
    private MediaApi api;
    private CompositeCall requestManager;
    private List<LiveBean> liveList;
    private String requestKey;

    public TvWallFramePresenterImpl(NextLiveTimeView view, IEtRetrofitApi etRetrofitApi, ApiConfigProvider apiConfigProvider) {
        this.view = view;
        this.api = new BobutingApi(TAG, etRetrofitApi, apiConfigProvider);
        this.requestManager = new CompositeCall();
        // The hash code makes the key specific to this instance, so cancelAll here targets this
        // presenter's own request.
        this.requestKey = AppUtils.INSTANCE.joinTags("live_list", hashCode());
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
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before the notice, so it uses whatever list had
        // loaded by then.
        requestManager.cancelAll();
        long nextLiveTime = findNextLiveTime();
        view.notifyNextLiveTime(nextLiveTime);
    }

    @Override
    public void loadTvWalls() {
        api.loadLiveList(requestKey, requestManager, new retrofit2.Callback<LiveListRespVo>() {
            @Override
            public void onResponse(retrofit2.Call<LiveListRespVo> call, retrofit2.Response<LiveListRespVo> response) {
                onLiveListLoaded(response.body(), null);
            }

            @Override
            public void onFailure(retrofit2.Call<LiveListRespVo> call, Throwable t) {
                onLiveListLoaded(null, t);
            }
        });
    }

    private void onLiveListLoaded(LiveListRespVo respVo, Throwable t) {
        // A null body, whether from a failure or an unsuccessful response, leaves liveList
        // unchanged instead of clearing it.
        LiveListBean liveListBean = (respVo == null || t != null) ? null : LiveListMapper.toLiveList(respVo);
        if (liveListBean != null) {
            liveList = liveListBean.getSubMenu();
        }
    }

    /**
     * Keeps entries with a positive type and a start time later than now, sorts them and reports
     * the first one's start time. For example, at now 1000, entries (type 1, start 1500), (type 1,
     * start 900) and (type 0, start 1200) leave only the first, so 1500 is returned.
     */
    private long findNextLiveTime() {
        long nextLiveTime = 0;
        if (liveList != null) {
            long currentTime = System.currentTimeMillis();
            int size = liveList.size();
            ArrayList<LiveBean> liveBeanArrayList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                LiveBean liveBean = liveList.get(i);
                if (liveBean.getType() > 0 && liveBean.getStartTime() > currentTime) {
                    // The sort flag is set on the shared LiveBean objects in liveList, not on
                    // copies, before Collections.sort applies LiveBean's own ordering.
                    liveBean.setSortByStartTime(true);
                    liveBeanArrayList.add(liveBean);
                }
            }
            // With no entry passing the filter, the result stays 0, the same value returned when
            // the list never loaded.
            if (liveBeanArrayList.size() > 0) {
                Collections.sort(liveBeanArrayList);

                LiveBean firstLive = liveBeanArrayList.get(0);
                nextLiveTime = firstLive.getStartTime();
            }
        } else {
            Logger.logDebug(TAG, "[updateNextLiveTime] list is null!");
        }
        return nextLiveTime;
    }
}
