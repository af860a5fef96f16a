package net.lantetix.phone.mvp.presenter;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.PushChannelBean;

/**
 * Presenter for the generic settings pages.
 */
public interface IGenericSettingsPresenter extends ILifecyclePresenter {
    /**
     * loadSettings and saveSettings form a pair; clearCache and checkVersion are separate actions
     * on the same page.
     */
    void loadSettings();

    void saveSettings();

    void clearCache();

    void checkVersion();

    /**
     * 標題字型大小設定
     */
    void setTitleSize(int titleSize);

    /**
     * 點了推播通知設定後
     */
    void onPushSwitchChanged(boolean isPushSwitchChanged);

    /**
     * 點了支援5G設定後
     */
    void setSupport5g(boolean is5gSupport);

    /**
     * 拿到push channel的設定結果
     */
    List<PushChannelBean> getPushChannels();

    /**
     * 通知主畫面status bar color需要改變
     *
     * @param containerIndex index of container
     */
    void notifyStatusBarColorChange(String containerIndex);
}
