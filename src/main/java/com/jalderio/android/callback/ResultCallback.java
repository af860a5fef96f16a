/*
 * Receives an async outcome: data on success, or a Result-typed error.
 */
package com.jalderio.android.callback;

import com.jalderio.android.result.Result;

public interface ResultCallback<T, E extends Result> {
    void onSuccess(T data);
    void onError(E result);
}
