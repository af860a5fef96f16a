/*
 * Retrofit converter factory that claims only JsonElement return types and parses their bodies
 * with JsonResponseConverter; create is the sole way to build one.
 */
package net.lantetix.phone.mvp.model.retrofit

import java.lang.reflect.Type

import com.google.gson.JsonElement
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class JsonConverterFactory private constructor() : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Returning null lets Retrofit try the next registered factory for any other type.
        if (getRawType(type) != JsonElement::class.java) {
            return null
        }
        return JsonResponseConverter()
    }

    companion object {

        fun create(): JsonConverterFactory {
            return JsonConverterFactory()
        }
    }
}
