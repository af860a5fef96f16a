package net.lantetix.phone.mvp.model.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

/**
 * A single instance, so every adapter shares one MainThreadExecutor.
 */
public class MvpCallAdapterFactory extends e.c_2.a_2 {
    private final Executor callbackExecutor;

    private static MvpCallAdapterFactory instance;

    private MvpCallAdapterFactory() {
        callbackExecutor = new MainThreadExecutor();
    }

    public static synchronized MvpCallAdapterFactory getInstance() {
        if (instance == null) {
            instance = new MvpCallAdapterFactory();
        }
        return instance;
    }

    @Override
    public e.c_2<?, ?> a(Type type, Annotation[] annotations, e.n retrofit) {
        // Returns null for types other than RetryingCall, and for a raw RetryingCall with no type
        // argument.
        if (b(type) != RetryingCall.class) {
            return null;
        }
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        Type responseType = b(0, (ParameterizedType) type);
        return new MvpCallAdapter<>(responseType, callbackExecutor);
    }
}
