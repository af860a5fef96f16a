/*
 * Provides logger objects that send messages either to Crashlytics or to Android logcat, depending
 * on the method and level. createLogger and createTagLogger both return a CrashlyticsLogger, which
 * implements the per-call-tag interface and the fixed-tag interface at once; the first uses the
 * tag "EtLog", the second the caller's tag. Each message method joins its arguments into one
 * string. It then hands the string to logAtLevel, which writes to the Crashlytics log, or to
 * logAtLevelWithThrowable, which writes to logcat through writeLog. The network logging methods
 * and several levels have empty bodies, so calls to them produce no output.
 */
package net.lantetix.phone.modules.analytics

import android.util.Log
import com.crashlytics.android.Crashlytics
import net.lantetix.phone.mvp.provider.ProviderRegistry

object LogManager {

    private val logConfig = ProviderRegistry.preference.getAppPreference()

    /**
     * Each method takes its tag per call; a null tag falls back to "EtLog" wherever the
     * implementation uses the tag.
     */
    interface TaggedLogger : NetworkLogger {

        fun critical(tag: String?, vararg any: Any)

        fun error(tag: String?, vararg any: Any)

        fun errorWithThrowable(tag: String?, throwable: Throwable, vararg any: Any)

        fun warn(tag: String?, vararg any: Any)

        fun notice(tag: String?, vararg any: Any)

        fun noticeWithThrowable(tag: String?, throwable: Throwable, vararg any: Any)

        fun info(tag: String?, vararg any: Any)

        fun debug(tag: String?, vararg any: Any)

        fun verbose(tag: String?, vararg any: Any)

        fun verboseWithThrowable(tag: String?, throwable: Throwable, vararg any: Any)

        fun fatal(tag: String?, vararg any: Any)
    }

    /**
     * Offers the same kinds of levels, with the tag fixed when the logger is created and returned
     * by getTag.
     */
    interface TagLogger : NetworkLogger {

        fun getTag(): String

        fun error(vararg any: Any)

        fun logException(throwable: Throwable, vararg any: Any)

        fun warn(vararg any: Any)

        fun info(vararg any: Any)

        fun debug(vararg any: Any)

        fun verbose(vararg any: Any)

        fun fatal(vararg any: Any)
    }

    /**
     * This is the base of both logger interfaces, so every logger also accepts throwables and
     * request/response records.
     */
    interface NetworkLogger {

        fun logThrowable(throwable: Throwable)

        fun logError(tag: String?, reqTag: String, durationInMs: Long, throwable: Throwable)

        fun logRequest(tag: String?, reqTag: String, url: String, method: String, body: String)

        fun logResponse(tag: String?, reqTag: String, durationInMs: Long, responseBody: String)
    }

    fun createLogger(): TaggedLogger {
        return CrashlyticsLogger("EtLog")
    }

    fun createTagLogger(tag: String): TagLogger {
        return CrashlyticsLogger(tag)
    }

    /**
     * One object serves both interfaces. fixedTag is used by the tagless methods, while the tagged
     * methods use their own argument and ignore fixedTag.
     */
    private class CrashlyticsLogger(private val fixedTag: String) : TaggedLogger, TagLogger {

        override fun getTag(): String = fixedTag

        override fun logThrowable(throwable: Throwable) {
            // Sends the throwable to Crashlytics as a non-fatal exception report rather than as a
            // log line.
            Crashlytics.logException(throwable)
        }

        // ignore network logging
        override fun logError(tag: String?, reqTag: String, durationInMs: Long, throwable: Throwable) {
        }

        // ignore network logging
        override fun logRequest(tag: String?, reqTag: String, url: String, method: String, body: String) {
        }

        // ignore network logging
        override fun logResponse(tag: String?, reqTag: String, durationInMs: Long, responseBody: String) {
        }

        /**
         * Errors with a tag go to logcat via writeLog, not to Crashlytics.
         */
        override fun error(tag: String?, vararg any: Any) {
            logAtLevelWithThrowable(Log.ERROR, tag, null, *any)
        }

        /**
         * Debug, info and warn all reach Crashlytics.log as a bare message; the tag argument is
         * dropped on that path.
         */
        override fun debug(tag: String?, vararg any: Any) {
            logAtLevel(Log.DEBUG, tag, *any)
        }

        override fun info(tag: String?, vararg any: Any) {
            logAtLevel(Log.INFO, tag, *any)
        }

        override fun warn(tag: String?, vararg any: Any) {
            logAtLevel(Log.WARN, tag, *any)
        }

        override fun critical(tag: String?, vararg any: Any) {
        }

        override fun notice(tag: String?, vararg any: Any) {
        }

        override fun verbose(tag: String?, vararg any: Any) {
        }

        override fun verboseWithThrowable(tag: String?, throwable: Throwable, vararg any: Any) {
        }

        override fun fatal(tag: String?, vararg any: Any) {
        }

        override fun errorWithThrowable(tag: String?, throwable: Throwable, vararg any: Any) {
            logAtLevelWithThrowable(Log.ERROR, tag, throwable, *any)
        }

        override fun noticeWithThrowable(tag: String?, throwable: Throwable, vararg any: Any) {
        }

        override fun error(vararg any: Any) {
            logAtLevelWithThrowable(Log.ERROR, fixedTag, null, *any)
        }

        override fun logException(throwable: Throwable, vararg any: Any) {
            logAtLevelWithThrowable(Log.ERROR, fixedTag, throwable, *any)
        }

        override fun warn(vararg any: Any) {
        }

        override fun info(vararg any: Any) {
        }

        override fun debug(vararg any: Any) {
            logAtLevel(Log.DEBUG, fixedTag, *any)
        }

        override fun verbose(vararg any: Any) {
        }

        /**
         * Unlike the tagged fatal, this one logs at ERROR through logAtLevel, so it reaches
         * Crashlytics with priority and fixedTag rather than logcat.
         */
        override fun fatal(vararg any: Any) {
            logAtLevel(Log.ERROR, fixedTag, *any)
        }

        /**
         * One argument gives its toString, and several are appended with no separator, so ("id=",
         * 5, " ok") gives "id=5 ok". No arguments give null, which the callers treat as nothing to
         * log.
         */
        private fun joinArgs(vararg args: Any): String? {
            return when {
                args.size == 1 -> args[0].toString()
                args.size > 1 -> StringBuilder().apply {
                    args.forEach { append(it) }
                }.toString()
                else -> null
            }
        }

        // Errors go to Crashlytics with priority and tag, other levels as plain messages.
        private fun logAtLevel(level: Int, tag: String?, vararg any: Any) {
            // For example, debug("Net", "x") reaches Crashlytics.log("x") with no tag, while
            // fatal("x") on a logger tagged "Ui" reaches Crashlytics.log(ERROR, "Ui", "x").
            val msg = joinArgs(*any)
            if (msg != null) {
                if (level == Log.ERROR) {
                    Crashlytics.log(level, tag ?: "EtLog", msg)
                } else {
                    Crashlytics.log(msg)
                }
            }
        }

        /**
         * Unlike logAtLevel, this path writes only to logcat; a null throwable selects the
         * overloads without a stack trace.
         */
        private fun logAtLevelWithThrowable(level: Int, tag: String?, throwable: Throwable?, vararg any: Any) {
            val msg = joinArgs(*any)
            if (msg != null) {
                writeLog(level, tag ?: "EtLog", msg, throwable)
            }
        }

        private fun writeLog(level: Int, tag: String, message: String, throwable: Throwable?) {
            // Only the five levels below are handled, so any other value, such as Log.ASSERT,
            // writes nothing; the callers shown here pass only Log.ERROR.
            when (level) {
                Log.VERBOSE -> {
                    if (throwable == null) {
                        Log.v(tag, message)
                    } else {
                        Log.v(tag, message, throwable)
                    }
                }
                Log.DEBUG -> {
                    if (throwable == null) {
                        Log.d(tag, message)
                    } else {
                        Log.d(tag, message, throwable)
                    }
                }
                Log.INFO -> {
                    if (throwable == null) {
                        Log.i(tag, message)
                    } else {
                        Log.i(tag, message, throwable)
                    }
                }
                Log.WARN -> {
                    if (throwable == null) {
                        Log.w(tag, message)
                    } else {
                        Log.w(tag, message, throwable)
                    }
                }
                Log.ERROR -> {
                    if (throwable == null) {
                        Log.e(tag, message)
                    } else {
                        Log.e(tag, message, throwable)
                    }
                }
            }
        }
    }
}
