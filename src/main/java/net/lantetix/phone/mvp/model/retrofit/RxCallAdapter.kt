/*
 * Retrofit call adapter that hands each call to a new RetrofitRequest builder instead of a ready
 * Single, keeping the type and annotation details for its later build.
 */
package net.lantetix.phone.mvp.model.retrofit

import java.lang.reflect.Type

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class RxCallAdapter internal constructor(
    private val rxResponseType: Type,
    private val voResponseType: Type,
    private val annotations: Array<Annotation>,
    private val retrofit: Retrofit
) : CallAdapter<ResponseBody, Any> {

    override fun adapt(call: Call<ResponseBody>): Any {
        return newRequest(call)
    }

    /**
     * Retrofit delivers the undecoded body; conversion to the VO type happens later in
     * RetrofitRequest.
     */
    override fun responseType(): Type {
        return ResponseBody::class.java
    }

    internal fun newRequest(call: Call<ResponseBody>): RetrofitRequest<Single<Any>, Any> {
        return RetrofitRequest(rxResponseType, voResponseType, annotations, retrofit, call)
    }
}
