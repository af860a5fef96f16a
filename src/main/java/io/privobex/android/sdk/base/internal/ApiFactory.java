/*
 * Builds Retrofit instances and Glide hooks on top of the shared HTTP client from HttpClients. A
 * static initializer first rebuilds that client with an SDK version header, a user agent and
 * HTTP/1.1 only. Each factory method then starts from HttpClients.getClient() and adds the
 * interceptors its caller needs. createAppApi authorizes with the stored credential token,
 * createApi with a ChatroomAccess, and registerGlideLoader sends UrlKey image models through
 * OkHttpFetcherFactory.
 */
package io.privobex.android.sdk.base.internal;

import android.os.Handler;
import android.text.TextUtils;

import com.jalderio.android.http.HttpClients;
import com.jalderio.android.http.auth.AuthHeaderInjector;
import com.jalderio.android.http.auth.TokenProvider;
import com.jalderio.android.http.interceptor.AuthInterceptor;
import com.jalderio.android.http.interceptor.HeaderInterceptor;

import io.privobex.android.sdk.base.auth.AccessInterceptor;
import io.privobex.android.sdk.base.auth.ChatroomAccess;
import io.privobex.android.sdk.base.credential.Credentials;
import io.privobex.android.sdk.base.internal.glide.OkHttpFetcherFactory;
import io.privobex.android.sdk.base.internal.glide.UrlKey;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class ApiFactory {

    static {
        // Runs once, when the class is first loaded, so it always comes before any factory method
        // below takes its client.
        HttpClients.buildClient(
                HttpClients.getClient()
                        .newBuilder()
                        .addInterceptor(new HeaderInterceptor.Builder()
                                .addHeader("X-SDK-Version", "Android v0.10.9")
                                .setUserAgent(System.getProperty("http.agent"))
                                .build())
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
        );
    }

    public static Retrofit createAppApi() {
        OkHttpClient.Builder builder = HttpClients.getClient().newBuilder();

        // The token is read once per call and captured by the provider below, so a Retrofit built
        // earlier keeps sending the token it saw then.
        final String token = Credentials.getToken();

        // With a null or empty token no auth interceptor is added and requests go out without it.
        if (!TextUtils.isEmpty(token)) {
            builder = builder.addInterceptor(new AuthInterceptor(new AuthHeaderInjector(new TokenProvider() {
                @Override
                public String getToken() {
                    return token;
                }
            })));
        }

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("privobex.url", "https://app.vidcast.example"))
                .addConverterFactory(MoshiConverterFactory.create())
                .client(builder.build())
                .build();
    }

    public static Retrofit createApi(String url,
                              ChatroomAccess token,
                              boolean buildWithRxJava,
                              Interceptor... interceptors) {
        OkHttpClient.Builder builder = HttpClients.getClient().newBuilder();
        // Interceptors run in the order added: the access auth header, then AccessInterceptor,
        // then the extras in array order.
        builder = builder.addInterceptor(
                new AuthInterceptor(new AuthHeaderInjector(token))
        );
        builder = builder.addInterceptor(new AccessInterceptor(token));
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder = builder.addInterceptor(interceptor);
            }
        }

        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(buildWithRxJava ? MoshiConverterFactory.create().asLenient() : MoshiConverterFactory.create())
                .client(builder.build())
                .build();
    }

    public static Object createCacheKey(String url) {
        return new UrlKey(url);
    }

    public static void registerGlideLoader() {
        // prepend puts this loader ahead of others registered for UrlKey to InputStream, so Glide
        // tries it first.
        com.bumptech.glide.Glide.get(Credentials.getContext())
                .getRegistry()
                .prepend(UrlKey.class, InputStream.class, new OkHttpFetcherFactory.Factory());
    }

    public static class MainThreadExecutor implements Executor {

        private final Handler handler;

        public MainThreadExecutor(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void execute(Runnable command) {
            // Commands run later on the handler's looper thread, never on the caller's.
            handler.post(command);
        }
    }
}
