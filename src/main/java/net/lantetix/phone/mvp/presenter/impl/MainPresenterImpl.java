/*
 * Connects MainView to the request helpers: each load method starts an asynchronous request, and
 * its callback turns the result or failure into one view call. Every tagged request is registered
 * with the one RequestTagManager, so onPause can cancel the config request and onDestroy can
 * cancel them all. checkSubscriptions instead uses an RxJava chain whose Disposable is kept in a
 * field, replaced on each call and disposed in onDestroy. Menu results are written to the shared
 * MenuStore before the view is told to show the menu.
 */
package net.lantetix.phone.mvp.presenter.impl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.config.ApiUrls;
import net.lantetix.phone.helper.ChannelHelper;
import net.lantetix.phone.mvp.data.bean.ConfigBean;
import net.lantetix.phone.mvp.data.bean.MemberBean;
import net.lantetix.phone.mvp.data.bean.MenuBean;
import net.lantetix.phone.mvp.data.responsevo.ApiListMapper;
import net.lantetix.phone.mvp.data.responsevo.ApiListRespVo;
import net.lantetix.phone.mvp.data.responsevo.AppConfigRespVo;
import net.lantetix.phone.mvp.data.responsevo.ConfigMapper;
import net.lantetix.phone.mvp.data.responsevo.FrMember019RespVo;
import net.lantetix.phone.mvp.data.responsevo.MenuMapper;
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo;
import net.lantetix.phone.mvp.model.api.ApiListRequest;
import net.lantetix.phone.mvp.model.api.ApiListRequestBase;
import net.lantetix.phone.mvp.model.api.MemberApi;
import net.lantetix.phone.mvp.model.api.MemberRequestBase;
import net.lantetix.phone.mvp.model.api.MenuRequest;
import net.lantetix.phone.mvp.model.api.MenuRequestBase;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.model.retrofit.RequestTagManager;
import net.lantetix.phone.mvp.presenter.IMainPresenter;
import net.lantetix.phone.mvp.provider.AppSettings;
import net.lantetix.phone.mvp.provider.MemberCache;
import net.lantetix.phone.mvp.provider.MemberManager;
import net.lantetix.phone.mvp.provider.MenuStore;
import net.lantetix.phone.mvp.view.MainView;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.tag.TagFactory;

public class MainPresenterImpl implements IMainPresenter {
    /**
     * Both tags combine a label with this instance's hashCode; onPause and onDestroy cancel
     * requests by these tags through requestManager.
     */
    private final String apiListTag;
    private final String configTag;

    private MainView view;
    private ApiListRequestBase apiService;
    private MenuStore menuStore;
    private MemberManager memberManager;
    private MemberRequestBase memberRequest;
    private AppSettings settings;

    private RequestTagManager requestManager;
    private MenuRequestBase menuRequest;

    /**
     * Holds only the most recent checkSubscriptions chain; it stays null until that method gets
     * past its early return.
     */
    private io.reactivex.disposables.Disposable subscription;

    public MainPresenterImpl(IEtRetrofitApi api, MenuStore menuStore, MainView view, AppSettings settings,
                             MemberManager memberManager, MemberCache memberCache) {
        this.menuStore = menuStore;
        this.view = view;
        this.settings = settings;
        this.memberManager = memberManager;
        // All three helpers are given the same api and menuStore and the label
        // "MainPresenterImpl".
        this.apiService = new ApiListRequest("MainPresenterImpl", api, menuStore);
        this.memberRequest = new MemberApi("MainPresenterImpl", api, menuStore, memberManager, settings, memberCache);
        this.menuRequest = new MenuRequest("MainPresenterImpl", api, menuStore);
        // The helpers themselves receive this manager on every request, so the lifecycle methods
        // can cancel what they started.
        this.requestManager = new RequestTagManager();
        this.apiListTag = TagFactory.createTag("get_api_list", hashCode());
        this.configTag = TagFactory.createTag("config", hashCode());
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        // Only the config request is cancelled on pause; api list, member and menu requests keep
        // running until onDestroy.
        requestManager.cancel(configTag);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Tagged requests are cancelled first, then the subscription is disposed.
        requestManager.cancelAll();
        // The null check covers a presenter destroyed before checkSubscriptions ever created a
        // chain.
        if(subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void loadApiList() {
        // The normal api list URL, used unless the settings flag below is true.
        String apiListUrl = ApiUrls.BASE_URL;
        // the beta api list is used when enabled in the settings
        if (settings.getBoolean("enable_jdev_apilist", false)) {
            apiListUrl = "http://beta-api.example/jdev/api/apilist/get_app_constant.php";
        }

        // Success and failure both end in onApiListLoaded, which decides between showApiList and
        // showApiListError.
        apiService.loadApiList(apiListUrl, apiListTag, requestManager, new Callback<ApiListRespVo>() {
            @Override
            public void onResponse(Call<ApiListRespVo> call, Response<ApiListRespVo> response) {
                // With Retrofit, body() is null for a non-2xx response, which onApiListLoaded
                // treats as an error with no Throwable.
                onApiListLoaded(response.body(), null);
            }

            @Override
            public void onFailure(Call<ApiListRespVo> call, Throwable t) {
                onApiListLoaded(null, t);
            }
        });
    }

    @Override
    public void loadConfig(final String baseUrl) {
        apiService.loadConfig(baseUrl, configTag, requestManager, new Callback<AppConfigRespVo>() {
            @Override
            public void onResponse(Call<AppConfigRespVo> call, Response<AppConfigRespVo> response) {
                // An HTTP error or empty body reports showConfigError(null), while a transport
                // failure below passes the Throwable, so the view can tell the two apart.
                if (!response.isSuccessful() || response.body() == null) {
                    view.showConfigError(null);
                    return;
                }
                ConfigBean configBean = ConfigMapper.toBean(response.body());
                view.showConfig(configBean);
            }

            @Override
            public void onFailure(Call<AppConfigRespVo> call, Throwable t) {
                view.showConfigError(t);
            }
        });
    }

    @Override
    public void loadMemberInfo() {
        // Logged-out users trigger no request; the callback is null, so this presenter does not
        // react to the result.
        if(memberManager.isLoggedIn()) {
            memberRequest.requestMember("get_member_004", requestManager, null);
        }
    }

    @Override
    public void checkSubscriptions() {
        MemberBean memberBean = memberManager.getMemberBean();
        // A null list means no member is excluded.
        ArrayList<String> excludedIds = ChannelHelper.getExcludedMemberIds();
        // Logged out, no MemberBean, or a member id in the excluded list all give
        // showSubscription(false) without any request.
        if(!memberManager.isLoggedIn() || memberBean == null || (excludedIds != null && excludedIds.contains(memberBean.getMemberId()))) {
            view.showSubscription(false);
            return;
        }

        // The earlier subscription is disposed before the field is replaced, as onDestroy
        // also does, so only the latest one is held.
        if(subscription != null) {
            subscription.dispose();
        }

        // The request runs on the io scheduler and the consumers run on the Android main thread,
        // so the view is only touched there.
        subscription = memberRequest.postFrMember019()
                .b()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<FrMember019RespVo>() {
                    @Override
                    public void accept(FrMember019RespVo response) {
                        List<Long> sort = response.getSort();
                        List<Long> hidden = response.getHidden();
                        // A null list and an empty list count the same; for example, sort empty
                        // and hidden null gives noSubscription true, while sort [5] gives false.
                        boolean emptySort = sort == null || sort.size() == 0;
                        boolean emptyHidden = hidden == null || hidden.size() == 0;
                        boolean noSubscription = emptySort && emptyHidden;
                        Logger.logDebug("MainPresenterImpl", "[postFrMember019] no subscription chs: " + noSubscription);
                        // The view receives true only when neither list has any entry.
                        view.showSubscription(noSubscription);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error shows false, the same outcome as the excluded or logged-out
                        // case.
                        view.showSubscription(false);
                    }
                });
    }

    @Override
    public void loadMenu() {
        // Any request still registered under navi_event is cancelled before the same tag is reused
        // for this one.
        requestManager.cancel("navi_event");
        menuRequest.loadMenu("navi_event", requestManager, new Callback<MenuRespVo>() {
            @Override
            public void onResponse(Call<MenuRespVo> call, Response<MenuRespVo> response) {
                // body() is null for a non-2xx response, so that case reaches onMenuLoaded just
                // like a failure.
                onMenuLoaded(response.body());
            }

            @Override
            public void onFailure(Call<MenuRespVo> call, Throwable t) {
                onMenuLoaded(null);
            }
        });
    }

    private void onMenuLoaded(MenuRespVo respVo) {
        // A failure or empty body stores a null menu, replacing the previous one, and showMenu is
        // still called, so the view must handle a missing menu.
        MenuBean menuBean = respVo != null  ? MenuMapper.toBean(respVo) : null;
        menuStore.setMenu(menuBean);
        view.showMenu();
    }

    private void onApiListLoaded(ApiListRespVo apiListRespVo, Throwable throwable) {
        // A transport failure passes its Throwable; a missing body passes null to
        // showApiListError.
        if (throwable != null || apiListRespVo == null) {
            view.showApiListError(throwable);
            return;
        }

        // Only a return code of 0 reaches showApiList; any other code gives
        // showApiListError(null).
        if (apiListRespVo.getReturnCode() == 0) {
            view.showApiList(ApiListMapper.toBean(apiListRespVo));
        } else {
            view.showApiListError(null);
        }
    }
}
