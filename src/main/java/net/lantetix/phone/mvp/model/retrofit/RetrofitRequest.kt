/*
 * Turns a raw Retrofit call into an RxJava Single that retries, converts the body and logs timing.
 * RxCallAdapter creates one instance per call. Callers may chain setLogTag, setRequestTag and
 * setRetryLimit, then must call build, which reads those values once, so setters used after build
 * have no effect. The body stays a ResponseBody through the retries and is then converted to VO by
 * whichever Retrofit converter matches voResponseType.
 */
package net.lantetix.phone.mvp.model.retrofit

import java.lang.reflect.Type

import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.JsonUtils

import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitRequest<ABLE : Single<VO>, VO> internal constructor(
    private val rxResponseType: Type,
    private val voResponseType: Type,
    private val annotations: Array<Annotation>,
    private val retrofit: Retrofit,
    private val call: Call<ResponseBody>
) {
    private val adapterFactory = RxJava2CallAdapterFactory.create()
    private val settings = ProviderRegistry.preference.getAppPreference()
    private val requestLogger = LogManager.createLogger()
    internal var logTag: String = ""
        private set
    internal var requestTag: String = ""
        private set
    /**
     * Passed to retry: 2 means up to 2 resubscriptions after an error, so at most 3 attempts; 0
     * disables retrying.
     */
    private var retryLimit = 2L

    fun setLogTag(logTag: String): RetrofitRequest<ABLE, VO> {
        this.logTag = logTag
        return this
    }

    fun setRequestTag(requestTag: String): RetrofitRequest<ABLE, VO> {
        this.requestTag = AppUtils.requestTag(requestTag)
        return this
    }

    fun setRetryLimit(retryLimit: Long): RetrofitRequest<ABLE, VO> {
        this.retryLimit = retryLimit
        return this
    }

    @Throws(IllegalStateException::class)
    internal fun build(): ABLE {
        when {
            // Only the raw Single type is supported, so any other first type argument of
            // RetrofitRequest fails here.
            rxResponseType != Single::class.java -> {
                throw IllegalStateException("No type related to responseType($rxResponseType) found")
            }
            else -> {
                // Single's generic supertype, taken from SingleSubject, makes the RxJava2 factory
                // build a body adapter returning Single. That adapter issues the call anew on each
                // subscription, so retry can repeat it.
                @Suppress("UNCHECKED_CAST")
                val able = (adapterFactory.get(
                    SingleSubject.create<ResponseBody>().javaClass.genericSuperclass,
                    annotations,
                    retrofit
                ) as CallAdapter<ResponseBody, Single<ResponseBody>>).adapt(call)
                val request = call.request()
                @Suppress("UNCHECKED_CAST")
                return decorate<VO>(able, request, logTag, requestTag, retryLimit) as ABLE
            }
        }
    }

    /*
    Retries the call, converts the body to the VO type and logs request, response, error and dispose with the elapsed time.
     */
    private fun <VO> decorate(
        able: Single<ResponseBody>,
        request: Request,
        logTag: String,
        requestTag: String,
        retryLimit: Long
    ): Single<VO> {
        // Shared by the callbacks below and set once per outer subscription, so each logged cost
        // includes the time spent in every retry.
        var begin = 0L
        // Conversion sits after retry, so a converter error is not retried; a null from the
        // converter throws through the !! and reaches doOnError.
        return able
            .retry(retryLimit)
            .map { retrofit.responseBodyConverter<VO>(voResponseType, annotations).convert(it)!! }
            .doOnSubscribe { _ ->
                begin = System.currentTimeMillis()
                requestLogger.logRequest(logTag, requestTag, request.url().toString(), request.method(), requestLogString(request))
            }
            .doOnSuccess { vo -> requestLogger.logResponse(logTag, requestTag, System.currentTimeMillis() - begin, toLogString(vo)) }
            .doOnError { throwable -> requestLogger.logError(logTag, requestTag, System.currentTimeMillis() - begin, throwable) }
            .doOnDispose { requestLogger.debug(logTag, requestTag, ", [doOnDispose] cost: ", System.currentTimeMillis() - begin) }
    }

    /**
     * Null values and a null JSON result both log as an empty string.
     */
    private fun toLogString(o: Any?): String {
        return if (o == null) "" else JsonUtils.toJson(o) ?: ""
    }

    private fun requestLogString(request: Request): String {
        return ""
    }

    companion object
}
