/*
 * Parses a whole Retrofit response body as text into a Gson JsonElement tree.
 */
package net.lantetix.phone.mvp.model.retrofit

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Converter

class JsonResponseConverter : Converter<ResponseBody, JsonElement> {

    override fun convert(value: ResponseBody): JsonElement {
        return JsonParser().parse(value.string())
    }
}
