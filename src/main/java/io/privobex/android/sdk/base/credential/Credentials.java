package io.privobex.android.sdk.base.credential;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import io.privobex.android.sdk.base.internal.ApiFactory;
import io.privobex.android.sdk.base.internal.AppApiEndpoint;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SDK's credentials: the application context, and the account id and token the server gives
 * for the app's client id and signature. Everything is null until init has been called.
 */
public class Credentials {
    private static Context context;
    private static String accountId;
    private static String token;
    private static Task<Void> initTask;

    /**
     * Validates the app with the server. The returned task, also given by getInitTask, succeeds
     * once the account id and token are stored.
     */
    public static synchronized Task<Void> init(Context appContext, String clientId, String signature) {
        context = appContext.getApplicationContext();
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        initTask = source.getTask();
        ApiFactory.createAppApi().create(AppApiEndpoint.class).validate(clientId, signature)
                .enqueue(new Callback<AppApiEndpoint.ValidateResponse>() {
                    @Override
                    public void onResponse(Call<AppApiEndpoint.ValidateResponse> call,
                                           Response<AppApiEndpoint.ValidateResponse> response) {
                        AppApiEndpoint.ValidateResponse body = response.body();
                        if (response.isSuccessful() && body != null) {
                            accountId = body.account_id;
                            token = body.token;
                            source.setResult(null);
                        } else {
                            source.setException(new IOException("HTTP status code: " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<AppApiEndpoint.ValidateResponse> call, Throwable t) {
                        source.setException(t instanceof Exception ? (Exception) t : new Exception(t));
                    }
                });
        return initTask;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Fails with IllegalStateException while init has not been called.
     */
    public static synchronized Task<Void> getInitTask() {
        return initTask != null ? initTask
                : Tasks.<Void>forException(new IllegalStateException("Credentials.init has not been called."));
    }
}
