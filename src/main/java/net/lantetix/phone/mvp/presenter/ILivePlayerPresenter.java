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
     * class name of live player controller
     */
    void setControllerClassName(CharSequence controllerClassName);

    /**
     * 把從UI拿到的data傳給Activity
     */
    void setIntent(Intent intent);

    /**
     * 取得subcategory bean
     */
    void setSubcategory(SubcategoryBean subcategoryBean);

    void setVideoId(long videoId);

    void startPlayback();

    void stopPlayback();

    void reload();

    /**
     * onPlayerReady and the controller shown and hidden calls are callbacks from the view, unlike
     * the playback commands above.
     */
    void onPlayerReady();

    void onControllerShown();

    void onControllerHidden();

    void shareProgram();

    void onFullscreenClicked();

    void onChatClicked();

    void setParamChangeable(boolean paramChangable);

    void setBackStackCleared(boolean backStackCleared);

    void initPlayer();

    /**
     * Chooses one participant; getPkParticipants below picks PK entrants from a list the caller
     * passes in.
     */
    void selectParticipant(NEParticipantBean participantBean);

    /**
     * 進PK的人員
     */
    List<NEParticipantBean> getPkParticipants(List<NEParticipantBean> participantList);

    /**
     * Connectivity state, read-status tracker and participants helper are all handed to the
     * presenter through these setters.
     */
    void setConnectivityState(ConnectivityState connectivityState);

    void setCurrentMode(short currentMode);

    void setReadStatusTracker(ReadStatusTracker readStatusTracker);

    void setLiveParticipantsHelper(LiveParticipantsHelper liveParticipantsHelper);
}
