package net.lantetix.phone.mvp.presenter;

import android.content.Intent;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.NEParticipantBean;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.model.LiveParticipantsHelper;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.provider.ConnectivityState;

/**
 * 直播影音播放器的presenter.
 */
public interface ILivePlayerPresenter extends ILifecyclePresenter {
    /**
     * Searches the videos tagged with text.
     */
    void setTitle(CharSequence text);

    /**
     * 把從UI拿到的data傳給Activity
     */
    void handleIntent(Intent intent);

    /**
     * 取得subcategory bean
     */
    void setSubcategory(SubcategoryBean subcategoryBean);

    void seekTo(long id);

    void startPlayback();

    void stopPlayback();

    void release();

    /**
     * Starts the stream of the loaded video (with its preroll URL) or shows the error.
     */
    void onRetry();

    void showControls();

    void hideControls();

    void refreshStatus();

    void refreshParticipants();

    void refreshBookmarks();

    void setFullscreen(boolean full);

    void setMuted(boolean subscribe);

    void togglePlay();

    /**
     * Chooses one participant; filterParticipants below picks PK entrants from a list the caller
     * passes in.
     */
    void onParticipantSelected(NEParticipantBean participant);

    /**
     * 進PK的人員
     */
    List<NEParticipantBean> filterParticipants(List<NEParticipantBean> participants);

    /**
     * Connectivity state, read-status tracker and participants helper are all handed to the
     * presenter through these calls.
     */
    void onProviderData(ConnectivityState connectivityState);

    void setQuality(short type);

    void setPlayerDataSink(ReadStatusTracker tracker);

    void onPlayerStatusChanged(LiveParticipantsHelper liveParticipantsHelper);
}
