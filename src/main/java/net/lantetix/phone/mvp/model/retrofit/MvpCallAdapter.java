package net.lantetix.phone.mvp.model.retrofit;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

/**
 * Wraps each call in a RetryingCall that delivers through callbackExecutor. responseType is the
 * type argument chosen by the factory.
 */
public class MvpCallAdapter<T> implements e.c_2<T, RetryingCall<T>> {
    private final Type responseType;
    private final Executor callbackExecutor;

    public MvpCallAdapter(Type responseType, Executor callbackExecutor) {
        this.responseType = responseType;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public Type a() {
        return responseType;
    }

    @Override
    public RetryingCall<T> b(e.b_2<T> call) {
        return createCall(call);
    }

    public RetryingCall<T> createCall(e.b_2<T> call) {
        return new RetryingCall<>(call, callbackExecutor);
    }
}
