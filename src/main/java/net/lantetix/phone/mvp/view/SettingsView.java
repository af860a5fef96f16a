/*
 * Settings list, the account channel, messages, a per-position change and hiding the list.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;

import net.lantetix.phone.mvp.data.bean.SettingItemBean;
import net.lantetix.phone.mvp.data.bean.NotificationChannelBean;

public interface SettingsView {

    void showSettings(ArrayList<SettingItemBean> settingItemBeans);

    void showAccount(NotificationChannelBean channel);

    void showMessage(String message);

    /**
     * Only the index is passed, so the view must still hold the list shown by showSettings.
     */
    void showSettingChanged(int position);

    void hideSettings();
}
