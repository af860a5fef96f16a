/*
 * Builds the legacy register and login request bodies from the caller's fields. Each is sent as a
 * plain Retrofit Call to the MEMBERX URL, which is read from the settings. Each call is stored in
 * the RequestTagManager under the caller's tag before it is enqueued, so cancelling that tag can
 * reach it while it is in flight.
 */
package net.lantetix.phone.mvp.model.member;

import net.lantetix.phone.config.AccountUtils;
import net.lantetix.phone.mvp.data.requestvo.FrMember001ReqVo;
import net.lantetix.phone.mvp.data.requestvo.FrMember007ReqVo;
import net.lantetix.phone.mvp.data.responsevo.FrMember001RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrMember007RespVo;
import net.lantetix.phone.mvp.model.SessionStore;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.model.retrofit.RequestTagManager;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Posts the legacy e-mail register and login requests to the member API of the API list; the
 * answers go to the caller's callback on the main thread.
 */
public class MemberApi implements MemberModel {
    private final String logTag;
    private final IEtRetrofitApi api;
    private final ApiConfigProvider settings;

    public MemberApi(String logTag, IEtRetrofitApi api, ApiConfigProvider settings, IEtMemberX memberSession,
                     IEtPreference store, SessionStore sessionStore) {
        this.logTag = logTag;
        this.api = api;
        this.settings = settings;
    }

    @Override
    public void register(String email, String pwd, String nickname, String tag, RequestTagManager requestManager,
                         Callback<FrMember007RespVo> callback) {
        FrMember007ReqVo reqVo = new FrMember007ReqVo();
        reqVo.email = email;
        reqVo.pwd = pwd;
        reqVo.nickname = nickname;
        Logger.logDebug(logTag, "[register] " + email);
        // The URL is read from settings on each call rather than stored, so each request uses the
        // address current at that moment.
        Call<FrMember007RespVo> call = api.postFrMember007(settings.getApiUrl(AccountUtils.ApiEndpoint.MEMBERX), reqVo);
        // Tracked before enqueue, so a cancel by tag can reach the call from the moment it starts.
        requestManager.add(tag, call);
        call.enqueue(callback);
    }

    @Override
    public void login(String email, String pwd, String tag, RequestTagManager requestManager,
                      Callback<FrMember001RespVo> callback) {
        FrMember001ReqVo reqVo = new FrMember001ReqVo();
        reqVo.email = email;
        reqVo.pwd = pwd;
        Logger.logDebug(logTag, "[login] " + email);
        // Same flow as register, but without the nickname and with the FrMember001 request and
        // response types.
        Call<FrMember001RespVo> call = api.postFrMember001(settings.getApiUrl(AccountUtils.ApiEndpoint.MEMBERX), reqVo);
        requestManager.add(tag, call);
        call.enqueue(callback);
    }
}
