/*
 * Wraps Weibo SSO authorization and the follow-up profile lookup. The constructor builds an
 * SsoHandler from resource credentials. authorize starts the flow, and the host activity must
 * forward its results to onActivityResult. AuthListener stores the parsed token in the
 * process-wide TokenHolder and, when the session is valid, calls users/show.json through
 * AsyncWeiboRunner. userInfoListener maps the reply to UserInfoMedia and passes it to the
 * callback, or passes null on failure. Static getters read the same holder and return null unless
 * a valid session is stored.
 */
package net.lantetix.phone.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.JsonUtils;

/**
 * 代理登入/登出微博伺服器的工作，把資料處理完成後再透過callback回去
 */
public class WeiboLoginWrapper {

    private static final String TAG = "WeiboLoginWrapper";

    private Activity activity;

    private final String appId;

    private final String appSecret;

    private AuthListener authListener;

    private com.sina.weibo.sdk.auth.sso.SsoHandler ssoHandler;

    private WeiboLoginWrapper.UserInfoCallback userInfoCallback;



    /**
     * The activity supplies the app ID and secret from resources and is kept for later
     * asynchronous requests.
     */
    public WeiboLoginWrapper(Activity activity) {
        this.activity = activity;

        appId = activity.getString(R.string.weibo_app_id);
        appSecret = activity.getString(R.string.weibo_secret);

        // 授權頁面完成後導回的 callback URL
        String callbackUrl = "http://www.sina.com";

        // Requested scope passed to AuthInfo along with the app ID and redirect URL.
        String scope = "all";
        com.sina.weibo.sdk.auth.AuthInfo authInfo = new com.sina.weibo.sdk.auth.AuthInfo(this.activity, this.appId, callbackUrl, scope);

        ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this.activity, authInfo);

        authListener = new AuthListener();

    }

    /**
     * Null when no token is held or its session is no longer valid.
     */
    public static String getAccessToken() {
        com.sina.weibo.sdk.auth.Oauth2AccessToken token = getStoredToken();
        return (token == null) ? null : token.getToken();
    }

    public static String getUid() {
        com.sina.weibo.sdk.auth.Oauth2AccessToken token = getStoredToken();
        return (token == null) ? null : token.getUid();
    }

    /**
     * Filters the stored token by isSessionValid, because AuthListener stores a parsed token even
     * when it is invalid.
     */
    private static com.sina.weibo.sdk.auth.Oauth2AccessToken getStoredToken() {
        com.sina.weibo.sdk.auth.Oauth2AccessToken token = TokenHolder.getInstance().getToken();
        if (token == null) {
            return null;
        } else {
            return (token.isSessionValid()) ? token : null;
        }
    }

    public void setUserInfoCallback(WeiboLoginWrapper.UserInfoCallback callback) {
        this.userInfoCallback = callback;
    }


    /**
     * Results are ignored after release, because ssoHandler is then null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * Does nothing after release. A cancelled authorization is only logged and never reaches the
     * callback.
     */
    public void authorize() {
        if (ssoHandler != null) {
            ssoHandler.authorize(authListener);
        }
    }


    /**
     * Clears only the local holder, which is shared across instances; the Weibo SDK is not called.
     */
    public void logOut() {
        TokenHolder.getInstance().clear();
    }


    /**
     * userInfoCallback is kept; later authorize and onActivityResult calls do nothing.
     */
    public void release() {
        ssoHandler = null;
        userInfoListener = null;
    }


    /**
     * If no token is held, no request is sent and the listener is never called. The uid must parse
     * as a long.
     */
    private void fetchUserInfo(com.sina.weibo.sdk.net.RequestListener listener) {
        /*
         * 获取用户自己的个人信息，此接口也可用于获取一个用户的个人信息
         */
        com.sina.weibo.sdk.net.WeiboParameters params = new com.sina.weibo.sdk.net.WeiboParameters(this.appId);  // App ID
        com.sina.weibo.sdk.auth.Oauth2AccessToken token = TokenHolder.getInstance().getToken();
        if (token != null) {
            params.put("uid", Long.parseLong(token.getUid()));  // user id
            requestWeibo("https://api.weibo.com/2/users/show.json", params, "GET", listener);
        }
    }


    /**
     * Adds the held token as access_token and runs the request asynchronously; no request is made
     * without a token.
     */
    private void requestWeibo(String url, com.sina.weibo.sdk.net.WeiboParameters params, String httpMethod, com.sina.weibo.sdk.net.RequestListener listener) {
        com.sina.weibo.sdk.auth.Oauth2AccessToken token = TokenHolder.getInstance().getToken();
        if (token != null) {
            params.put("access_token", token.getToken());
            com.sina.weibo.sdk.net.AsyncWeiboRunner runner = new com.sina.weibo.sdk.net.AsyncWeiboRunner(activity);
            runner.requestAsync(url, params, httpMethod, listener);
        }
    }


    private class AuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {

        /**
         * 正常授权完成后会调用此方法, Bundle 带有授权结果
         */
        @Override
        public void onComplete(Bundle bundle) {
            // The parsed token is stored even if invalid; getStoredToken and the check below
            // filter it.
            com.sina.weibo.sdk.auth.Oauth2AccessToken token = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(bundle);
            TokenHolder.getInstance().setToken(token);

            // A valid session leads to the profile request; any other outcome reports null at
            // once.
            if (token != null && token.isSessionValid()) {
                // have user token
                fetchUserInfo(userInfoListener);
            } else {
                if (userInfoCallback != null)
                    userInfoCallback.onUserInfo(null);
            }
        }

        @Override
        public void onCancel() {
            Logger.logInfo(TAG, "[onCancel] authorize cancelled");
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
            Logger.logInfo(TAG, "[onWeiboException] authorize exception ", e);
            if (userInfoCallback != null)
                userInfoCallback.onUserInfo(null);
        }

    }


    /**
     * Package-visible listener that turns the users/show reply into a UserInfoMedia; release sets
     * it to null.
     */
    com.sina.weibo.sdk.net.RequestListener userInfoListener = new com.sina.weibo.sdk.net.RequestListener() {

        @Override
        public void onComplete(String response) {
            Logger.logInfo(TAG, "[onComplete] getUserInfo");
            if (userInfoCallback != null) {
                // Parsing runs only when a callback is set. A null parse result is reported as
                // null.
                UserInfoMedia info = JsonUtils.INSTANCE.fromJson(response, UserInfoMedia.class);
                if (info == null) {
                    Logger.logWarn(TAG, "[onCompleted] no UserInfo from Gson...");
                    userInfoCallback.onUserInfo(null);
                } else {
                    userInfoCallback.onUserInfo(info);
                }
            }
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
            Logger.logInfo(TAG, "[onWeiboException] getUserInfo ", e.toString());
            if (userInfoCallback != null)
                userInfoCallback.onUserInfo(null);
        }

    };


    /**
     * Gson fills these fields from users/show keys of the same names; socialType "2" marks the
     * Weibo source.
     */
    public static class UserInfoMedia extends BaseUserInfoMedia {
        private String gender;
        private String location;
        private String avatar_large;
        private String avatar_hd;
        private String profile_image_url;

        public UserInfoMedia() {
            socialType = "2";
        }
    }


    /**
     * A single shared holder, so static getters see a token stored by any wrapper instance.
     */
    private static class TokenHolder {


        private static TokenHolder instance;

        private com.sina.weibo.sdk.auth.Oauth2AccessToken token;

        /**
         * Creates the instance on first use and returns that same instance afterwards.
         */
        static TokenHolder getInstance() {
            if (instance == null) {
                synchronized (TokenHolder.class) {
                    instance = new TokenHolder();
                }
            }
            return instance;
        }

        private void clear() {
            token = null;
        }

        private com.sina.weibo.sdk.auth.Oauth2AccessToken getToken() {
            return token;
        }

        private void setToken(com.sina.weibo.sdk.auth.Oauth2AccessToken token) {
            this.token = token;
        }
    }


    public interface UserInfoCallback {
        void onUserInfo(WeiboLoginWrapper.UserInfoMedia info);
    }


}
