package net.lantetix.phone.mvp.view;

import net.lantetix.phone.mvp.data.bean.ApiListBean;
import net.lantetix.phone.mvp.data.bean.ConfigBean;

/**
 * View of the main screen. Each request of the main presenter ends in exactly one of these calls.
 */
public interface MainView {

    void showApiList(ApiListBean apiList);

    /**
     * The error is null when the server answered with a failure code.
     */
    void showApiListError(Throwable throwable);

    void showConfig(ConfigBean config);

    void showConfigError(Throwable throwable);

    /**
     * The menu itself is read from the menu store.
     */
    void showMenu();

    void showSubscription(boolean noSubscription);
}
