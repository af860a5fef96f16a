package io.privobex.android.sdk.messaging.http.token;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Picks up the API token the server sends back with a response from the endpoint's host and hands
 * it to the TokenStore, so later requests use it.
 */
public class TokenRefreshInterceptor implements Interceptor {

    public interface TokenStore {
        void saveToken(String apiToken);
    }

    private final HttpUrl endpoint;
    private final TokenStore store;

    public TokenRefreshInterceptor(String endpoint, TokenStore store) {
        this.endpoint = HttpUrl.get(endpoint);
        this.store = store;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String apiToken = response.header("X-Api-Token");
        // Tokens from other hosts are ignored.
        if (!TextUtils.isEmpty(apiToken) && store != null
                && endpoint.host().equals(chain.request().url().host())) {
            store.saveToken(apiToken);
        }
        return response;
    }
}
