/*
 * Retrofit callback that discards both the response and any failure, so an enqueued call finishes
 * with no side effects.
 */
package net.lantetix.phone.mvp.model.retrofit;

public class EmptyCallback<T> implements retrofit2.Callback<T> {
    @Override
    public void onResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {
    }

    @Override
    public void onFailure(retrofit2.Call<T> call, Throwable t) {
    }
}
