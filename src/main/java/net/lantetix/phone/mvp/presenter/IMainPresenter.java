package net.lantetix.phone.mvp.presenter;

/**
 * MainPresenter
 *
 */
public interface IMainPresenter extends ILifecyclePresenter {
    /**
     * Loads the remote api list.
     */
    void loadApiList();

    /**
     * baseUrl comes from the caller, unlike loadApiList, which picks its own URL.
     */
    void loadConfig(String baseUrl);

    void loadMemberInfo();

    void checkSubscriptions();

    void loadMenu();
}
