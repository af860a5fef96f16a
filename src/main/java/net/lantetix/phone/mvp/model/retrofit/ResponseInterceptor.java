/*
 * OkHttp interceptor that refreshes the connectivity state before each request and throws
 * NoConnectionException when offline. After the response arrives, it turns HTTP 401 into
 * UnauthorizedException and any status from 500 to 599 into ServerErrorException. All three are
 * IOExceptions, so Retrofit delivers them through onFailure, where RetryingCall may retry them.
 */
package net.lantetix.phone.mvp.model.retrofit;

import java.io.IOException;

import net.lantetix.phone.mvp.provider.ConnectivityState;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ResponseInterceptor implements Interceptor {
    private final int UNAUTHORIZED_CODE       = 401;
    private final int SERVER_ERROR_MIN_CODE   = 500;
    private final int SERVER_ERROR_MAX_CODE   = 600;

    private ConnectivityState provider;

    public ResponseInterceptor(ConnectivityState provider) {
        this.provider = provider;
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // syncState must run before isConnected so the check reflects the current state rather
        // than a cached one.
        provider.syncState();
        if (!provider.isConnected()) {
            throw new NoConnectionException();
        }

        Request request = chain.request();
        Response response = chain.proceed(request);
        int code = response.code();
        if (code == UNAUTHORIZED_CODE) {
            // The response is closed before throwing, because no caller receives it and would
            // otherwise release it.
            response.close();
            throw new UnauthorizedException();
        }

        // The range is half-open, so 600 passes through. Other error codes such as 404 are
        // returned to the caller unchanged.
        if (SERVER_ERROR_MIN_CODE <= code && code < SERVER_ERROR_MAX_CODE) {
            response.close();
            throw new ServerErrorException();
        }
        return response;
    }
}
