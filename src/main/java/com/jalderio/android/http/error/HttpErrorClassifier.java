/*
 * Turns a failed Retrofit call and its Throwable into an integer error code; the protected
 * constructor passes code 0 and no message or data to Result.
 */
package com.jalderio.android.http.error;

import com.squareup.moshi.JsonDataException;

import com.jalderio.android.result.Result;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

public class HttpErrorClassifier extends Result<Void> {
    // maps a failed call to an error code
    public static int classify(retrofit2.Call call, Throwable t) {
        // Stays Integer.MIN_VALUE when the failure matches none of the cases below, for example an
        // uncanceled call failing with an IllegalStateException.
        int errorCode = Integer.MIN_VALUE;

        if (call != null && call.isCanceled()) {
            errorCode = 6; // canceled
        } else if (t instanceof GeneralSecurityException || t instanceof SSLException) {
            errorCode = 8; // security error
        } else if (t instanceof UnknownHostException) {
            errorCode = 3; // unknown host
        } else if (t instanceof SocketTimeoutException) {
            errorCode = 5; // timeout
        } else if (t instanceof IOException) {
            errorCode = 1; // network error
        } else if (t instanceof JsonDataException) {
            errorCode = 7; // parsing error
        }

        return errorCode;
    }

    // prevent initializing with data
    protected HttpErrorClassifier() {
        super(0, null, null);
    }
}
