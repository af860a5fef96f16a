/*
 * Extends ResultCallback with a separate onResult hook taking the same data type.
 */
package com.jalderio.android.callback;

import com.jalderio.android.result.Result;

public interface SuccessCallback<T, E extends Result> extends ResultCallback<T, E> {
    void onResult(T data);
}
