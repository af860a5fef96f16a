/*
 * Chooses RxCallAdapter for service methods declared to return a parameterized RetrofitRequest,
 * and returns null for others so Retrofit moves to the next factory.
 */
package net.lantetix.phone.mvp.model.retrofit

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import okhttp3.ResponseBody
import retrofit2.CallAdapter
import retrofit2.Retrofit

class RxCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<ResponseBody, *>? {
        if (RetrofitRequest::class.java != getRawType(returnType) || returnType !is ParameterizedType) {
            return null
        }
        // For RetrofitRequest<Single<User>, User>, the first argument reduces to Single.class and
        // the second stays User for body conversion.
        val rxResponseType = getRawType(getParameterUpperBound(0, returnType))
        val voResponseType = getParameterUpperBound(1, returnType)
        return RxCallAdapter(rxResponseType, voResponseType, annotations, retrofit)
    }

    companion object {

        fun create(): RxCallAdapterFactory {
            return RxCallAdapterFactory()
        }
    }
}
