package net.lantetix.phone.mvp.model.member;

import net.lantetix.phone.mvp.data.responsevo.FrMember001RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrMember007RespVo;
import net.lantetix.phone.mvp.model.retrofit.RequestTagManager;

import retrofit2.Callback;

/**
 * The legacy e-mail member calls of RegisterFragment: register (FrMember007) and login (FrMember001).
 * Each request is kept in the RequestTagManager under its tag, so it can be cancelled by that tag.
 */
public interface MemberModel {

    void register(String email, String pwd, String nickname, String tag, RequestTagManager requestManager,
                  Callback<FrMember007RespVo> callback);

    void login(String email, String pwd, String tag, RequestTagManager requestManager,
               Callback<FrMember001RespVo> callback);
}
