/*
 * Builds one Retrofit service for the API host and caches it for the whole process. The OkHttp
 * client carries the connectivity and status-code interceptor, 30-second read and connect
 * timeouts, and connection-failure retry. Its TLS trust comes from a bundled keystore asset only
 * when that store loads; otherwise the defaults stay. Retrofit consults converter and call-adapter
 * factories in the order they are registered. So JsonConverterFactory is tried before Gson, and
 * MvpCallAdapterFactory claims RetryingCall return types before the Rx adapter is asked.
 */
package net.lantetix.phone.mvp.model.retrofit;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.lantetix.phone.mvp.model.retrofit.ssl.KeyStoreTrustManager;
import net.lantetix.phone.mvp.provider.ConnectivityState;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    private static final String ASSETS_CLIENT_STORE   = "client_android.bks";
    private static final String ASSETS_CLIENT_STRPWDS = "KEYSTORE_PASSWORD";
    private static final String TAG_RETROFIT          = "EtRetrofitApi";
    private static final String API_HOST              = "https://www.newsportal.example";

    private static IEtRetrofitApi api;

    /**
     * Synchronized lazy creation. Only the Context from the first call is used; Contexts passed
     * later are ignored once the service exists.
     */
    public static synchronized IEtRetrofitApi getApi(Context context) {
        if (api == null) {
            api = createApi(context);
        }
        return api;
    }

    private static IEtRetrofitApi createApi(Context context) {
        ConnectivityState provider = ProviderRegistry.INSTANCE.getConnectivityState();
        // Null when the asset cannot be opened or the TLS context cannot be set up.
        SSLSocketFactory sslSocketFactory = createSslSocketFactory(context);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new ResponseInterceptor(provider))
                .retryOnConnectionFailure(true)
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS);
        if (sslSocketFactory != null) {
            // Without the client store, OkHttp's default TLS setup stays in place.
            builder.sslSocketFactory(sslSocketFactory);
        }
        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_HOST)
                .client(client)
                .addConverterFactory(JsonConverterFactory.Companion.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(MvpCallAdapterFactory.getInstance())
                .addCallAdapterFactory(RxCallAdapterFactory.Companion.create())
                .build();
        return retrofit.create(IEtRetrofitApi.class);
    }

    private static SSLSocketFactory createSslSocketFactory(Context context) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            InputStream caInput = context.getAssets().open(ASSETS_CLIENT_STORE);

            TrustManager[] trustManagers = new TrustManager[] {
                    new KeyStoreTrustManager(caInput, ASSETS_CLIENT_STRPWDS)
            };

            // Failures here only log and leave the factory null. The outer catch covers opening
            // the asset and building the trust manager.
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Passing null key managers means no client certificate is presented; passing a
                // null SecureRandom selects the default source.
                sslContext.init(null, trustManagers, null);
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                Logger.logError(TAG_RETROFIT, "getSslSocketFactory: " + e);
            } catch (KeyManagementException e) {
                Logger.logError(TAG_RETROFIT, "getSslSocketFactory: ", e);
            }
        } catch (Exception fe) {
            Logger.logError(TAG_RETROFIT, "getSslSocketFactory: ", fe);
        }
        return sslSocketFactory;
    }
}
