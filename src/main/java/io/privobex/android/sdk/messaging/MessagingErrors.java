/*
 * Turns failed Retrofit calls into messaging exceptions: toCallException handles transport
 * failures, and toHttpException handles error responses, whose JSON body parseErrorBody reads. It
 * also holds one shared DateParser that reads millisecond timestamps as UTC.
 */
package io.privobex.android.sdk.messaging;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import com.jalderio.android.http.error.HttpErrorClassifier;

import io.privobex.android.sdk.messaging.http.MessagingEndpoint;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

class MessagingErrors {

    /**
     * An unreadable body yields an empty ErrorResponse. Its null code sends toHttpException to the
     * "Unknown error" branch, unless the status is a 5xx server error.
     */
    private static MessagingEndpoint.ErrorResponse parseErrorBody(ResponseBody errorBody) {
        // Reads the body as a string and maps it to ErrorResponse; a read or mapping failure is
        // printed and replaced by an empty response.
        Moshi moshi = new Moshi.Builder().build();
        MessagingEndpoint.ErrorResponse r;
        try {
            r = moshi.adapter(MessagingEndpoint.ErrorResponse.class).fromJson(errorBody.string());
        } catch (IOException | JsonDataException e) {
            e.printStackTrace();
            r = new MessagingEndpoint.ErrorResponse();
        }
        return r;
    }

    private static final DateParser dateParser = new DateParser();

    static DateParser getDateParser() {
        return dateParser;
    }

    /**
     * A classifier result of 6 becomes an InterruptedIOException; every other result is wrapped in
     * a WrappedIOException.
     */
    static Exception toCallException(Call call, Throwable t) {
        return (HttpErrorClassifier.classify(call, t) != 6) ?
                new MessagingExceptions.WrappedIOException(t) : new InterruptedIOException("canceled");
    }

    /**
     * The status picks the branch, and a known error code then picks the exception type; statuses
     * 500 to 505 map to HttpStatusException whatever the body holds.
     */
    static Exception toHttpException(Response response) {
        int status = response.code();
        MessagingEndpoint.ErrorResponse error = parseErrorBody(response.errorBody());
        Exception throwable;
        // The code check runs before the status switch; a 5xx status without a parsed code still
        // reaches the server-error branch.
        if ((error == null || error.code == null) && (status < 500 || status > 505)) {
            // Also covers a body of JSON null, for which Moshi returns null and error is left
            // null.
            return new MessagingExceptions.RequestException("Unknown error");
        }

        switch (status) {
            case 400:
                throwable = new MessagingExceptions.RequestException(Integer.toString(status));
                break;
            case 401: // Unauthorized
                // The guard above means error.code is non-null here. For example, a 401 with
                // "UnauthorizedError" gives MessagingSecurityException, and any other code gives a
                // plain RequestException.
                throwable = error.code.equals("UnauthorizedError") ?
                        new MessagingExceptions.MessagingSecurityException() : new MessagingExceptions.RequestException();
                break;
            case 403: // Forbidden
                throwable = error.code.equals("PermissionViolationError") ?
                        new MessagingExceptions.UnsupportedMessagingOperationException() : new MessagingExceptions.RequestException();
                break;
            case 404: // Not found
                throwable = error.code.equals("EntityNotFoundError") ?
                        new MessagingExceptions.ChatroomException(error.message) : new MessagingExceptions.RequestException();
                break;
            // Both listed codes give a RequestException carrying "409"; other codes give one
            // without a message.
            case 409: // Duplicate
                throwable = (error.code.equals("DuplicateEntityError") || error.code.equals("InvalidRequestError")) ?
                        new MessagingExceptions.RequestException(Integer.toString(status)) : new MessagingExceptions.RequestException();
                break;
            case 500: // Server error
            case 501: // Server error
            case 502: // Server error
            case 503: // Server error
            case 504: // Server error
            case 505: // Server error
                throwable = new MessagingExceptions.HttpStatusException(status);
                break;
            // Reached only when the body parsed with a code; a 429 without one returns "Unknown
            // error" above.
            case 429: // Too many requests
                throwable = new MessagingExceptions.GenericMessagingException();
                break;
            default:
                throwable = new MessagingExceptions.RequestException();
                break;
        }
        return throwable;
    }

    /** Not safe for concurrent use, since SimpleDateFormat is not thread-safe. */
    static class DateParser {
        /**
         * The pattern has no zone field, so the zone set in the constructor decides how strings
         * are read.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);

        DateParser() {
            // Dates are in UTC.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        /**
         * Returns 0, the epoch, when the string does not match the pattern.
         */
        long parse(String date) {
            long r = 0;
            try {
                r = format.parse(date).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return r;
        }
    }
}
