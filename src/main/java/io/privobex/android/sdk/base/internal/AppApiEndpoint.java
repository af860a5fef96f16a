/*
 * Declares the Retrofit calls for app token validation and member token refresh, with the JSON
 * shapes Moshi fills from their responses.
 */
package io.privobex.android.sdk.base.internal;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

import proguard.annotation.KeepClassMembers;

public interface AppApiEndpoint {
    @POST("/api/v1/app/token")
    Call<ValidateResponse> validate(@Query("client_id") String id, @Query("signature") String signature);

    @POST("/api/v1/app/members/token")
    Call<TokenResponse> refreshToken(@Query("refresh_token") String token);

    /**
     * Keeping the public members lets Moshi bind fields by name after shrinking.
     */
    @KeepClassMembers
    class ValidateResponse {
        public String account_id;
        public String token;
    }

    @KeepClassMembers
    class TokenResponse {
        public String token;
    }
}
