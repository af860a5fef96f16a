package io.privobex.android.sdk.base.internal;

import android.os.Handler;
import android.text.TextUtils;

import com.jalderio.android.http.HttpClients;
import com.jalderio.android.http.auth.AuthHeaderInjector;
import com.jalderio.android.http.auth.TokenProvider;
import com.jalderio.android.http.interceptor.AuthInterceptor;
import com.jalderio.android.http.interceptor.HeaderInterceptor;

import e.n;

import io.privobex.android.sdk.base.auth.AccessInterceptor;
import io.privobex.android.sdk.base.auth.ChatroomAccess;
import io.privobex.android.sdk.base.credential.Credentials;
import io.privobex.android.sdk.base.internal.glide.OkHttpFetcherFactory;
import io.privobex.android.sdk.base.internal.glide.UrlKey;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.Executor;

import okhttp3.u;
import okhttp3.x;
import okhttp3.y;

public class ApiFactory {

    static {
        HttpClients.install(
                HttpClients.getClient()
                        .A()
                        .a(new HeaderInterceptor.Builder()
                                .addHeader("X-SDK-Version", "Android v0.10.9")
                                .setUserAgent(System.getProperty("http.agent"))
                                .build())
                        .a(Collections.singletonList(y.HTTP_1_1))
        );
    }

    /**
     * The token is read once, here. A token set later is not seen by the returned instance, so
     * call this again after it changes. A null or empty token adds no auth interceptor.
     */
    public static n createAppApi() {
        x.a_2 builder = HttpClients.getClient().A();

        final String token = Credentials.getToken();

        if (!TextUtils.isEmpty(token)) {
            builder = builder.a(new AuthInterceptor(new AuthHeaderInjector(new TokenProvider() {
                @Override
                public String getToken() {
                    return token;
                }
            })));
        }

        return new n.a_2()
                .a("https://app.vidcast.example")
                .a(e.b.b.a_2.a())
                .a(builder.a())
                .a();
    }

    /**
     * The auth header injector and AccessInterceptor are added first and share the same access
     * object. Caller-supplied interceptors follow in array order, and a null array adds none.
     */
    public static n createApi(String url,
                              ChatroomAccess token,
                              boolean buildWithRxJava,
                              u... interceptors) {
        x.a_2 builder = HttpClients.getClient().A();
        builder = builder.a(
                new AuthInterceptor(new AuthHeaderInjector(token))
        );
        builder = builder.a(new AccessInterceptor(token));
        if (interceptors != null) {
            for (u interceptor : interceptors) {
                builder = builder.a(interceptor);
            }
        }

        return new n.a_2()
                .a(url)
                .a(buildWithRxJava ? e.b.b.a_2.a().b() : e.b.b.a_2.a())
                .a(builder.a())
                .a();
    }

    /**
     * Keys made here are served by the loader that registerGlideLoader adds for UrlKey.
     */
    public static Object createCacheKey(String url) {
        return new UrlKey(url);
    }

    /**
     * Uses the context held by Credentials. Images keyed by UrlKey only reach OkHttpFetcherFactory
     * after this has run.
     */
    public static void registerGlideLoader() {
        com.bumptech.glide.c_2.a(Credentials.getContext())
                .i()
                .b(UrlKey.class, InputStream.class, new OkHttpFetcherFactory.Factory());
    }

    /**
     * Commands never run inline. Each is posted to the handler's thread, and handler.post drops a
     * command once that looper is quitting.
     */
    public static class MainThreadExecutor implements Executor {

        private final Handler handler;

        public MainThreadExecutor(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
