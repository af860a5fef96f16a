/*
 * Wraps the Facebook SDK login flow. A caller sets the token and user-info callbacks, calls
 * loginIfNoAccessToken, and forwards its activity results to onActivityResult so the
 * CallbackManager can deliver the LoginResult to loginCallback. On success, fetchUserInfo sends an
 * asynchronous Graph "me" request with the fields stored in loginParams, maps the reply to
 * UserInfoMedia, passes it to the user-info callback and then passes the current token string to
 * the token callback. Static helpers read the SDK's current access token and treat an expired
 * token as absent. release stops the tracker and drops both callbacks.
 */
package net.lantetix.phone.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.JsonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 代理登入/登出FB伺服器的工作，把資料處理完成後再透過callback回去
 */

public class FBLoginWrapper {
    private static final String TAG = "FBLoginWrapper";
    /**
     * Read permissions requested on every login started by either loginIfNoAccessToken overload.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("email","public_profile");

    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Default Graph field list used by setUserInfoCallback, sent as one comma-separated string.
     */
    private final String userInfoFields = "id, name, email, link";
    private FBLoginWrapper.UserInfoCallback userInfoCallback;
    private FBLoginWrapper.TokenCallback tokenCallback;
    /**
     * Stays null until a user-info callback is set. While it is null, fetchUserInfo sends the
     * request without parameters.
     */
    private Bundle loginParams;

    /**
     * Gets results only after loginIfNoAccessToken registers it and onActivityResult feeds the
     * callbackManager. On success it reports no token directly: the token callback fires only once
     * the Graph request in fetchUserInfo completes.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult result) {
            Logger.logInfo(TAG, "[onSuccess] Success! ", result);
            fetchUserInfo();
        }

        @Override
        public void onCancel() {
            Logger.logInfo(TAG, "[onCancel] Cancel!");
            // Cancel and error both report a null token; the user-info callback is not called in
            // either case.
            if (tokenCallback != null) {
                tokenCallback.onToken(null);
            }
        }

        @Override
        public void onError(FacebookException error) {
            Logger.logError(TAG, String.format("[onError] Error: %s", error.toString()));
            if (tokenCallback != null) {
                tokenCallback.onToken(null);
            }
        }
    };


    public FBLoginWrapper() {
        // The manager delivers login results only if the host forwards them through
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        /* Set accessTokenTracker for tracking token change. */
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                // The tracker only logs token changes, for example after logOut. release stops it.
                Logger.logInfo(TAG, "[onCurrentAccessTokenChanged] Token old: ", oldAccessToken, ", new: ", newAccessToken);
            }
        };
    }


    /**
     * This skips the isExpired() check made in getValidAccessToken. It can return true while getUserId and
     * getAccessTokenString return null.
     */
    public static boolean isLoggedIn() {
        return (FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null);
    }


    public static String getUserId() {
        // Returns null when the SDK is not initialized, there is no current token, or the token
        // has expired.
        AccessToken token = getValidAccessToken();
        return (token == null) ? null : token.getUserId();
    }


    public static String getAccessTokenString() {
        AccessToken token = getValidAccessToken();
        return (token == null) ? null : token.getToken();
    }


    /**
     * The checks run in order: initialized, then present, then not expired. As a result,
     * getCurrentAccessToken is never read before the SDK is initialized.
     */
    private static AccessToken getValidAccessToken() {
        if (FacebookSdk.isInitialized()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                if (!accessToken.isExpired()) {
                    return accessToken;
                }
            }
        }
        return null;
    }


    public void setTokenCallback(FBLoginWrapper.TokenCallback callback) {
        tokenCallback = callback;
    }


    public void setUserInfoCallback(FBLoginWrapper.UserInfoCallback callback) {
        setUserInfoCallbackWithFields(callback, userInfoFields);
    }


    /**
     * Stores the callback and sets "fields" in a single shared bundle, so a later call replaces
     * the earlier field list.
     */
    public void setUserInfoCallbackWithFields(FBLoginWrapper.UserInfoCallback callback, String fields) {
        userInfoCallback = callback;
        if (loginParams == null) {
            loginParams = new Bundle(1);
        }
        loginParams.putString("fields", fields);
    }


    public void loginIfNoAccessToken(android.support.v4.app.FragmentActivity fragment) {
        // Only a present, unexpired token skips login; an expired token falls through and starts a
        // new login.
        String userId = getUserId();
        if (userId != null) {
            Logger.logInfo(TAG, "[loginIfNoAccessToken] Got token and skip login. ", userId);
            return;
        }

        // The flag is written before the login starts, whether the login later succeeds, is
        // cancelled or fails.
        setFirstEnterChatroomFlag();

        // Registering on the LoginManager singleton on each call points it at this wrapper's
        // callbackManager and loginCallback.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        Logger.logInfo(TAG, "[loginIfNoAccessToken] Start to login FB");
        LoginManager.getInstance().logInWithReadPermissions(fragment, READ_PERMISSIONS);
    }


    /**
     * Same flow as the FragmentActivity overload, but login is launched from a plain Activity.
     */
    public void loginIfNoAccessToken(Activity context) {
        String userId = getUserId();
        if (userId != null) {
            Logger.logInfo(TAG, "[loginIfNoAccessToken] Got token and skip login. ", userId);
            return;
        }

        setFirstEnterChatroomFlag();

        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        Logger.logInfo(TAG, "[loginIfNoAccessToken] Start to login FB");
        LoginManager.getInstance().logInWithReadPermissions(context, READ_PERMISSIONS);
    }


    /**
     * Neither callback is invoked here; only the tracker logs the token change.
     */
    public void logOut() {
        Logger.logInfo(TAG, "[logOut] Start to log out FB");
        LoginManager.getInstance().logOut();
    }

    private void setFirstEnterChatroomFlag() {
        // Writes the flag into the ad-cover preference store provided by ProviderRegistry.
        IEtPreference.Preference pref = ProviderRegistry.INSTANCE.getPreference().getAdCoverPreference().getPreference();
        pref.putBoolean("is_first_enter_chatroom",true);
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo(TAG, "[onActivityResult] request: ", requestCode, ", result: ", resultCode);
        // Returns whether the callbackManager handled the request. If the host never calls this,
        // loginCallback never runs.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * After release, a pending Graph reply still arrives, but with both callbacks null nothing is
     * reported. A second call skips stopTracking because the tracker is already null.
     */
    public void release() {
        if (accessTokenTracker!=null) {
            accessTokenTracker.stopTracking();
            accessTokenTracker = null;
        }
        userInfoCallback = null;
        tokenCallback = null;
    }


    /**
     * The user info callback is called before the token callback. With null JSON, the user info
     * callback gets null, yet the token callback still gets the token whenever a token exists.
     */
    public void fetchUserInfo() {
        // The request carries the current token as it stands when fetchUserInfo is called.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject userJSONObj, GraphResponse response) {
                Logger.logInfo(TAG, "[onCompleted] response: ", response.toString());
                // The token is read again on completion, so onToken gets whatever token is current
                // at that moment.
                AccessToken token = AccessToken.getCurrentAccessToken();
                UserInfoMedia info = null;
                if(userJSONObj != null) {
                    String name = userJSONObj.optString("name");
                    String id = userJSONObj.optString("id");
                    Logger.logInfo(TAG, "[onCompleted] ", name, id, token, " http://graph.facebook.com/" , id, "/picture");
                    // Gson fills UserInfoMedia from JSON keys that match its field names. If
                    // parsing yields null, an empty instance is used instead, which still carries
                    // socialType "1".
                    info = JsonUtils.INSTANCE.fromJson(userJSONObj.toString(), UserInfoMedia.class);
                    if ( info == null )
                    {
                        // 既然 Gson 不鳥你. 你直接 new UserInfoMedia
                        Logger.logWarn(TAG, "[onCompleted] no UserInfo from Gson...");
                        info = new UserInfoMedia();
                    }

                    // 把原始資料紀錄下來
                    info.userJSONObj = userJSONObj;
                } else {
                    Logger.logWarn(TAG, "[onCompleted] Error User Null!");
                }
                if (userInfoCallback != null) {
                    userInfoCallback.onUserInfo(info);
                }
                if (tokenCallback != null) {
                    // onToken receives getToken(), the same value getAccessTokenString returns.
                    tokenCallback.onToken(token != null ? token.getToken() : null);
                }
            }
        });
        // When no user-info callback was ever set, Graph returns its default fields.
        if (loginParams != null) {
            request.setParameters(loginParams);
        }
        request.executeAsync();
    }

    /**
     * Its fields are filled by Gson from Graph keys of the same names. userJSONObj holds the raw
     * reply and is set after parsing.
     */
    public static class UserInfoMedia extends BaseUserInfoMedia {
        private String first_name;
        private String last_name;
        private String link;
        private String updated_time;
        private String verified;
        private String age_range;
        private String locale;
        private String timezone;
        private String gender;
        private String middle_name;
        private String picture;
        public JSONObject userJSONObj;

        public UserInfoMedia() {
            // "1" here versus "2" in the Weibo variant tells the two login sources apart in
            // BaseUserInfoMedia.
            socialType = "1";
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }


    /**
     * Receives null on cancel, on error, or when no current token exists when the Graph request
     * completes.
     */
    public interface TokenCallback {
        void onToken(String token);
    }


    /**
     * Receives null when the Graph request returned no JSON object.
     */
    public interface UserInfoCallback {
        void onUserInfo(FBLoginWrapper.UserInfoMedia info);
    }

}
