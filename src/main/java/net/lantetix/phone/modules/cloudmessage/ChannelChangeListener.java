/*
 * Callback that receives a tag and the list of channel numbers that changed.
 */
package net.lantetix.phone.modules.cloudmessage;

import java.util.ArrayList;

public interface ChannelChangeListener {
    /**
     *  當親原本頻道異動時觸發 Listener
     */
    void onChannelsChanged(String tag, ArrayList<Integer> changeChannelList);
}
