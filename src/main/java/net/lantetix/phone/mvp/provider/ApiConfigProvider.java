/*
 * Declares storage for config, menu and API-list data plus lookups for endpoint URLs and for
 * device and push identifiers.
 */
package net.lantetix.phone.mvp.provider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.lantetix.phone.config.AccountUtils.ApiEndpoint;
import net.lantetix.phone.mvp.data.bean.ApiListBean;
import net.lantetix.phone.mvp.data.bean.ConfigBean;
import net.lantetix.phone.mvp.data.bean.MenuBean;

public interface ApiConfigProvider {

    void setConfig(@Nullable ConfigBean config);

    ConfigBean getConfig();

    void setMenu(@Nullable MenuBean menu);

    MenuBean getMenu();

    void setApiList(@Nullable ApiListBean apiList);

    /**
     * Delivered as an RxJava Single, so callers subscribe and receive exactly one value or an
     * error.
     */
    io.reactivex.Single<String> getAdIdStream();

    String getApiUrl(@NonNull ApiEndpoint endpoint);

    String getDeviceId();

    String getPushToken();

}
