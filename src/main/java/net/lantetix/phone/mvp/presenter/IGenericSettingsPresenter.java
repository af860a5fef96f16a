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

    /**
     * Removes the stored showcase flags, so the showcase hints appear again.
     */
    void resetSettings();

    /**
     * Marks the new feature hint of the given setting as seen.
     */
    void setSoundMode(int soundMode);

    /**
     * 點了推播通知設定後
     */
    void setNotificationEnabled(boolean isEnabled);

    /**
     * A tap on the about entry (true) counts down to the developer section; false turns
     * developer mode off.
     */
    void setVibrationEnabled(boolean isEnabled);

    /**
     * 拿到push channel的設定結果
     */
    List<PushChannelBean> getPushChannels();

    /**
     * Sets the key under which loadSettings reads and rebuildSettingItems clears the cached message.
     */
    void setDeviceToken(String deviceToken);
}
