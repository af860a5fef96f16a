/*
 * Retrofit call adapter that wraps each raw Call in a RetryingCall using one shared callback
 * executor. Service methods declared to return RetryingCall<T> therefore get retries and have
 * their callbacks delivered on that executor. responseType tells Retrofit which body type to
 * convert to.
 */
package net.lantetix.phone.mvp.model.retrofit;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

public class MvpCallAdapter<T> implements retrofit2.CallAdapter<T, RetryingCall<T>> {
    private final Type responseType;
    private final Executor callbackExecutor;

    public MvpCallAdapter(Type responseType, Executor callbackExecutor) {
        this.responseType = responseType;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public RetryingCall<T> adapt(retrofit2.Call<T> call) {
        return createCall(call);
    }

    /**
     * Does the same wrapping as adapt and is public, so an existing Call can be wrapped directly
     * without going through Retrofit.
     */
    public RetryingCall<T> createCall(retrofit2.Call<T> call) {
        return new RetryingCall<>(call, callbackExecutor);
    }
}
