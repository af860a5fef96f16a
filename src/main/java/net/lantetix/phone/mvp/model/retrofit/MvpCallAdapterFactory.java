/*
 * Retrofit adapter factory that handles only parameterized return types whose raw type is
 * RetryingCall. It returns null for everything else, so Retrofit moves on to the next registered
 * factory. A single, lazily created instance holds one MainThreadExecutor that is shared by every
 * adapter it produces.
 */
package net.lantetix.phone.mvp.model.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

public class MvpCallAdapterFactory extends retrofit2.CallAdapter.Factory {
    private final Executor callbackExecutor;

    private static MvpCallAdapterFactory instance;

    private MvpCallAdapterFactory() {
        callbackExecutor = new MainThreadExecutor();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The executor's Handler
     * binds to the looper of whichever thread makes the first call.
     */
    public static synchronized MvpCallAdapterFactory getInstance() {
        if (instance == null) {
            instance = new MvpCallAdapterFactory();
        }
        return instance;
    }

    @Override
    public retrofit2.CallAdapter<?, ?> get(Type type, Annotation[] annotations, retrofit2.Retrofit retrofit) {
        if (getRawType(type) != RetryingCall.class) {
            return null;
        }
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        // Takes the upper bound of the first type argument. For example, RetryingCall<? extends
        // Foo> gives Foo as the response type.
        Type responseType = getParameterUpperBound(0, (ParameterizedType) type);
        return new MvpCallAdapter<>(responseType, callbackExecutor);
    }
}
