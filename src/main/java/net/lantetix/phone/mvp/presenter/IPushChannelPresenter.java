package net.lantetix.phone.mvp.presenter;

import java.util.List;

import net.lantetix.phone.modules.cloudmessage.ChannelChangeListener;
import net.lantetix.phone.mvp.data.bean.PushChannelBean;

/**
 * The presenter to deal with push channel settings.
 */
public interface IPushChannelPresenter extends ILifecyclePresenter {
    /**
     * Channels come either from loadChannels or from a list passed to onChannelsLoaded.
     */
    void loadChannels();

    void onChannelsLoaded(List<PushChannelBean> channelList);

    void onCloudMessage(ChannelChangeListener channelChangeListener);
}
