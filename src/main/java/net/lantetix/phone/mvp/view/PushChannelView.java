/*
 * Channel-list contract with separate calls for showing channels, finishing the load and the empty
 * case.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;

import net.lantetix.phone.mvp.data.bean.PushChannelBean;

/**
 * view for push channel list
 */
public interface PushChannelView {

    void showChannels(ArrayList<PushChannelBean> channels);

    void onChannelsLoaded();

    void showEmptyChannels();

}
