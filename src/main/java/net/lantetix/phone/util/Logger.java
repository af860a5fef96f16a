/*
 * Static front for the app's logging: every method forwards its arguments unchanged to one
 * TaggedLogger that LogManager creates when the class loads. The overloads taking a Throwable are
 * chosen only when the second argument is statically a Throwable. A call such as logDebug(TAG,
 * "text", value) therefore resolves to the format variant.
 */
package net.lantetix.phone.util;

import net.lantetix.phone.modules.analytics.LogManager;

/*
 * Wraps the app's logging system.
 */
public class Logger {

    /**
     * Created once at class initialisation and shared by all callers; each method below is a
     * single forward to it.
     */
    private static LogManager.TaggedLogger logger = LogManager.INSTANCE.createLogger();

    /**
     * To log verbose messages.
     * @param format the format string.
     * @param args arguments of the messages.
     */
    public static void logVerbose(String format, Object... args) {
        logger.verbose(format, args);
    }

    public static void logDebug(String format, Object... args) {
        logger.notice(format, args);
    }

    public static void logInfo(String format, Object... args) {
        logger.fatal(format, args);
    }

    public static void logWarn(String format, Object... args) {
        logger.critical(format, args);
    }

    public static void logError(String format, Object... args) {
        logger.error(format, args);
    }

    public static void logWtf(String format, Object... args) {
        logger.info(format, args);
    }

    public static void logNotice(String format, Object... args) {
        logger.debug(format, args);
    }

    public static void logTrace(String format, Object... args) {
        logger.warn(format, args);
    }

    public static void logVerbose(String tag, Throwable throwable, Object... args) {
        logger.verboseWithThrowable(tag, throwable, args);
    }

    public static void logDebug(String tag, Throwable throwable, Object... args) {
        logger.noticeWithThrowable(tag, throwable, args);
    }

    public static void logInfo(String tag, Throwable throwable, Object... args) {
        logger.errorWithThrowable(tag, throwable, args);
    }

    public static void logException(Throwable throwable) {
        logger.logThrowable(throwable);
    }

    /**
     * The request, response and request-error methods pass the tag, request tag, duration in
     * milliseconds and body or throwable through as given.
     */
    public static void logRequest(String tag, String method, String url, String headers, String body) {
        logger.logRequest(tag, method, url, headers, body);
    }

    public static void logResponse(String tag, String reqTag, long durationInMs, String body) {
        logger.logResponse(tag, reqTag, durationInMs, body);
    }

    public static void logRequestError(String tag, String reqTag, long durationInMs, Throwable throwable) {
        logger.logError(tag, reqTag, durationInMs, throwable);
    }
}
