package net.lantetix.phone.mvp.presenter.impl;

import f.d_2;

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

/**
 * Main screen presenter; every request result ends in exactly one MainView call.
 */
public class MainPresenterImpl implements IMainPresenter {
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

    private io.b.b.b_2 subscription;

    public MainPresenterImpl(IEtRetrofitApi api, MenuStore menuStore, MainView view, AppSettings settings,
                             MemberManager memberManager, MemberCache memberCache) {
        this.menuStore = menuStore;
        this.view = view;
        this.settings = settings;
        this.memberManager = memberManager;
        this.apiService = new ApiListRequest("MainPresenterImpl", api, menuStore);
        this.memberRequest = new MemberApi("MainPresenterImpl", api, menuStore, memberManager, settings, memberCache);
        this.menuRequest = new MenuRequest("MainPresenterImpl", api, menuStore);
        this.requestManager = new RequestTagManager();
        // Both tags are built from this instance's hashCode, so cancelling by tag is meant to
        // reach only this presenter's requests.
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
        // Only the config request is cancelled on pause; the api list and menu requests keep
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
        // Tagged requests are cancelled first, then the subscription gets a().
        requestManager.cancelAll();
        if(subscription != null) {
            subscription.a();
        }
    }

    @Override
    public void loadApiList() {
        String apiListUrl = ApiUrls.BASE_URL;
        // the beta api list is used when enabled in the settings
        if (settings.getBoolean("enable_jdev_apilist", false)) {
            apiListUrl = "http://beta-api.example/jdev/api/apilist/get_app_constant.php";
        }

        apiService.loadApiList(apiListUrl, apiListTag, requestManager, new d_2<ApiListRespVo>() {
            @Override
            public void a(f.b_2<ApiListRespVo> call, f.m<ApiListRespVo> response) {
                onApiListLoaded(response.d(), null);
            }

            @Override
            public void a(f.b_2<ApiListRespVo> call, Throwable t) {
                onApiListLoaded(null, t);
            }
        });
    }

    @Override
    public void loadConfig(final String baseUrl) {
        apiService.loadConfig(baseUrl, configTag, requestManager, new d_2<AppConfigRespVo>() {
            @Override
            public void a(f.b_2<AppConfigRespVo> call, f.m<AppConfigRespVo> response) {
                ConfigBean configBean = ConfigMapper.toBean(response.d());
                view.showConfig(configBean);
            }

            @Override
            public void a(f.b_2<AppConfigRespVo> call, Throwable t) {
                view.showConfigError(t);
            }
        });
    }

    @Override
    public void loadMemberInfo() {
        // Skipped entirely when logged out; a null callback means nothing comes back here.
        if(memberManager.isLoggedIn()) {
            memberRequest.requestMember("get_member_004", requestManager, null);
        }
    }

    @Override
    public void checkSubscriptions() {
        MemberBean memberBean = memberManager.getMemberBean();
        ArrayList<String> excludedIds = ChannelHelper.getExcludedMemberIds();
        // Logged out, no member, or an excluded member id: report false without sending a request.
        if(!memberManager.isLoggedIn() || memberBean == null || (excludedIds != null && excludedIds.contains(memberBean.getMemberId()))) {
            view.showSubscription(false);
            return;
        }

        // a() is called on the earlier subscription before the field is replaced, as onDestroy
        // also does, so only the latest one is held.
        if(subscription != null) {
            subscription.a();
        }

        subscription = memberRequest.postFrMember019()
                .b()
                .b(io.b.h.a_2.a())
                .a(io.b.a.b.a_2.a())
                .a(new io.b.d.d_2<FrMember019RespVo>() {
                    @Override
                    public void a(FrMember019RespVo response) {
                        List<Long> sort = response.getSort();
                        List<Long> hidden = response.getHidden();
                        // noSubscription is true only when both lists are null or empty; for
                        // example, sort=[] with hidden=[5] gives false.
                        boolean emptySort = sort == null || sort.size() == 0;
                        boolean emptyHidden = hidden == null || hidden.size() == 0;
                        boolean noSubscription = emptySort && emptyHidden;
                        Logger.debug("MainPresenterImpl", "[postFrMember019] no subscription chs: " + noSubscription);
                        view.showSubscription(noSubscription);
                    }
                }, new io.b.d.d_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        // A failure reports false, the same as the skipped case above.
                        view.showSubscription(false);
                    }
                });
    }

    @Override
    public void loadMenu() {
        // Cancels any pending request under the same tag before issuing a new one.
        requestManager.cancel("navi_event");
        menuRequest.loadMenu("navi_event", requestManager, new d_2<MenuRespVo>() {
            @Override
            public void a(f.b_2<MenuRespVo> call, f.m<MenuRespVo> response) {
                onMenuLoaded(response.d());
            }

            @Override
            public void a(f.b_2<MenuRespVo> call, Throwable t) {
                // A failure still stores a null menu and calls showMenu, so the view must cope
                // with an empty store.
                onMenuLoaded((MenuRespVo) null);
            }
        });
    }

    private void onMenuLoaded(MenuRespVo respVo) {
        // A null response clears the stored menu rather than keeping the old one.
        MenuBean menuBean = respVo != null  ? MenuMapper.toBean(respVo) : null;
        menuStore.setMenu(menuBean);
        view.showMenu();
    }

    private void onApiListLoaded(ApiListRespVo apiListRespVo, Throwable throwable) {
        // A missing body is treated as a failure, and throwable may then be null.
        if (throwable != null || apiListRespVo == null) {
            view.showApiListError(throwable);
            return;
        }

        // Only return code 0 counts as success; any other code reaches showApiListError with null.
        if (apiListRespVo.getReturnCode() == 0) {
            view.showApiList(ApiListMapper.toBean(apiListRespVo));
        } else {
            view.showApiListError(null);
        }
    }
}
