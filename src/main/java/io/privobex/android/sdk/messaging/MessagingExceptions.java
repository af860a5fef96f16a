/*
 * Groups the checked and unchecked exception types the messaging code throws, as nested classes of
 * one interface. Catching ChatroomException also catches the access and state exceptions that
 * extend it.
 */
package io.privobex.android.sdk.messaging;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Locale;

public interface MessagingExceptions {
    class GenericMessagingException extends Exception {}

    /**
     * Base for chatroom failures, so callers can catch access and state problems together.
     */
    class ChatroomException extends Exception {
        public ChatroomException() {}

        public ChatroomException(String message) {
            super(message);
        }
    }

    class ChatroomAccessException extends ChatroomException {
        public ChatroomAccessException() {}

        public ChatroomAccessException(String message) {
            super(message);
        }
    }

    /**
     * Carries any other failure as the cause of a checked Exception.
     */
    class WrappedException extends Exception {
        public WrappedException(Throwable cause) {
            super(cause);
        }
    }

    class HttpStatusException extends Exception {
        private int mStatusCode;

        public HttpStatusException() {}

        public HttpStatusException(int mStatusCode) {
            // Builds the message from the code; for example 404 gives "HTTP status code: 404",
            // formatted in an English locale so digits stay ASCII.
            super(String.format(Locale.ENGLISH, "HTTP status code: %d", mStatusCode));
            this.mStatusCode = mStatusCode;
        }
    }

    class ChatroomStateException extends ChatroomException {
        public ChatroomStateException() {}

        public ChatroomStateException(String message) {
            super(message);
        }
    }

    /**
     * Unchecked, since it extends UnsupportedOperationException, so methods need not declare it.
     */
    class UnsupportedMessagingOperationException extends UnsupportedOperationException {
        public UnsupportedMessagingOperationException() {}

        public UnsupportedMessagingOperationException(String message) {
            super(message);
        }
    }

    class MessagingSecurityException extends GeneralSecurityException {}

    class RequestException extends Exception {
        public RequestException() {}

        public RequestException(String message) {
            super(message);
        }

        public RequestException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Lets any cause be thrown where only IOException may be thrown.
     */
    class WrappedIOException extends IOException {
        public WrappedIOException(Throwable cause) {
            super(cause);
        }
    }
}
