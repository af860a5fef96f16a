/*
 * Loads the list of push channels from the server, caches it as JSON in app preferences, and falls
 * back to that cache when the request fails or returns no channels. The channels become beans, are
 * sorted, and get enabled flags from a second cached list of 0/1 states matched by position before
 * they are shown. When the view reports its channels back, their flags are written over the cached
 * states by position and handed, with this instance's settings key, to the listener set through
 * onCloudMessage. onDestroy cancels every request in the shared call holder.
 */
package net.lantetix.phone.mvp.presenter.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lantetix.phone.modules.cloudmessage.ChannelChangeListener;
import net.lantetix.phone.mvp.data.bean.PushChannelBean;
import net.lantetix.phone.mvp.data.responsevo.GetPushChannelRespVo;
import net.lantetix.phone.mvp.data.responsevo.PushChannelMapper;
import net.lantetix.phone.mvp.model.api.PushChannelApi;
import net.lantetix.phone.mvp.model.api.PushRegistrationModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IPushChannelPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.view.PushChannelView;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushChannelPresenterImpl implements IPushChannelPresenter {
    private static final String LOG_TAG = PushChannelPresenterImpl.class.getSimpleName();

    /**
     * Request tags join a fixed name with this instance's hashCode, so each instance uses its own
     * pair of tags.
     */
    private final String channelsRequestKey;
    private final String settingsRequestKey;
    private PushChannelView view;
    private IEtPreference preferences;
    private PushChannelApi api;
    private CompositeCall retrofitHolder;
    /**
     * Set only by onCloudMessage; onChannelsLoaded dereferences it, so that call must come first.
     */
    private ChannelChangeListener listener;

    public PushChannelPresenterImpl(
            PushChannelView view,
            IEtRetrofitApi retrofitApi,
            ApiConfigProvider apiConfigProvider,
            IEtPreference preferences,
            IEtMemberX memberProvider) {
        this.view = view;
        this.preferences = preferences;
        this.api = new PushRegistrationModel(LOG_TAG, retrofitApi, apiConfigProvider, memberProvider);
        retrofitHolder = new CompositeCall();
        channelsRequestKey = AppUtils.INSTANCE.joinTags("get_push_channels", hashCode());
        settingsRequestKey = AppUtils.INSTANCE.joinTags("test_push_settings", hashCode());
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
    public void onCloudMessage(ChannelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        retrofitHolder.cancelAll();
    }

    @Override
    public void loadChannels() {
        // The view is told before the request starts; the result arrives later through
        // handleChannelResponse.
        view.onChannelsLoaded();
        api.fetchPushChannels(channelsRequestKey, retrofitHolder, new Callback<GetPushChannelRespVo>() {
            @Override
            public void onResponse(Call<GetPushChannelRespVo> call,
                          Response<GetPushChannelRespVo> response) {
                // Retrofit gives a null body for a non-success status, which handleChannelResponse
                // treats like a failure and serves from the cache.
                GetPushChannelRespVo vo = response.body();
                handleChannelResponse(vo, null);
            }

            @Override
            public void onFailure(Call<GetPushChannelRespVo> call,
                          Throwable throwable) {
                handleChannelResponse(null, throwable);
            }
        });
    }

    /**
     * Only a successful, non-empty server list replaces the cache; an empty list, a null body or
     * an error reads the cached JSON instead, and if that is missing or empty the view shows its
     * empty state.
     */
    private void handleChannelResponse(GetPushChannelRespVo vo, Throwable t) {
        List<GetPushChannelRespVo.PushChannel> channels;
        if(t == null && vo != null) {
            channels = vo.getChannel();
            if(channels != null && channels.size() != 0) {
                String channelListJson = JsonUtils.INSTANCE.toJson(channels);
                preferences.getAppPreference().setPushChannel(channelListJson);
            }
            else {
                channels = loadCachedChannels();
            }
        }
        else {
            channels = loadCachedChannels();
        }

        if(channels == null || channels.size() == 0) {
            view.showEmptyChannels();
            return;
        }

        int channelCount = channels.size();

        ArrayList<PushChannelBean> pushChannels = new ArrayList<>();
        // Every channel is built. Those beyond the number of cached states have no state yet and
        // show disabled: with 5 channels and 3 states, 5 beans are built and the last 2 are off.
        for (int i = 0; i < channelCount; i++) {
            pushChannels.add(PushChannelMapper.toPushChannel(channels.get(i)));
        }
        // Sorting comes before states are applied, so cached state i belongs to the i-th channel
        // in sorted order, not server order.
        Collections.sort(pushChannels);
        applyChannelStates(pushChannels);

    }

    /**
     * Reads back the JSON that handleChannelResponse stored; Gson needs the TypeToken to rebuild
     * the generic element type of the list.
     */
    private ArrayList<GetPushChannelRespVo.PushChannel> loadCachedChannels() {
        String cachedJson = preferences.getAppPreference().getPushChannel();
        Type listType = new TypeToken<ArrayList<GetPushChannelRespVo.PushChannel>>() {}.getType();
        ArrayList<GetPushChannelRespVo.PushChannel> cachedChannel =
                (ArrayList<GetPushChannelRespVo.PushChannel>) JsonUtils.INSTANCE.fromJsonType(cachedJson, listType);
        return cachedChannel;
    }

    /**
     * Sets each channel's enabled flag from the state at the same index, where 1 means enabled and
     * any other value disabled; the loop stops at the shorter of the two lists.
     */
    private void applyChannelStates(ArrayList<PushChannelBean> pushChannels) {
        ArrayList<Integer> activeStates = loadCachedStates();
        int channelCount = pushChannels.size();
        int stateCount = activeStates.size();
        for (int i = 0; i < channelCount && i < stateCount; i++) {
            PushChannelBean channel = pushChannels.get(i);
            int channelState = activeStates.get(i);
            boolean active = 1 == channelState;
            channel.setEnabled(active);
        }
        view.showChannels(pushChannels);
    }

    /**
     * States are kept as a JSON array of integers, one per channel position.
     */
    private ArrayList<Integer> loadCachedStates() {
        String cachedStateJson = preferences.getAppPreference().getPushChannelSwitch();
        Type intType = new TypeToken<ArrayList<Integer>>() {}.getType();
        ArrayList<Integer> activeStates = (ArrayList<Integer>) JsonUtils.INSTANCE.fromJsonType(cachedStateJson, intType);
        return activeStates;
    }

    /**
     * Does nothing for a null or empty list. Example: cached states [1, 0] and three channels with
     * enabled false, true, true give [0, 1, 1], which go to the listener.
     */
    @Override
    public void onChannelsLoaded(final List<PushChannelBean> pushChannels) {
        if(pushChannels == null || pushChannels.size() == 0) {
            return;
        }

        // States are overwritten in place by index; channels beyond the cached list append theirs.
        ArrayList<Integer> activeStates = loadCachedStates();
        int channelCount = pushChannels.size();
        for (int i = 0; i < channelCount; i++) {
            PushChannelBean channel = pushChannels.get(i);
            int channelState = channel.isEnabled()? 1 : 0;
            if (i < activeStates.size()) {
                activeStates.set(i, channelState);
            } else {
                activeStates.add(channelState);
            }
        }
        listener.onChannelsChanged(settingsRequestKey, activeStates);
    }


}
