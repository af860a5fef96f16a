/*
 * Wraps two Gson instances for JSON conversion, turning the caught exceptions into logged null
 * results, and builds numbered spannable lists. toJson leaves out null fields, as Gson does by
 * default, while toJsonSerializeNulls writes them as JSON null.
 */
package net.lantetix.phone.util

import android.text.SpannableStringBuilder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import net.lantetix.phone.widget.OrderedListMarginSpan
import java.lang.reflect.Type

object JsonUtils {
    private val TAG = JsonUtils::class.java.simpleName!!
    private val gson = Gson()
    private val gsonSerializeNulls = GsonBuilder().serializeNulls().create()

    fun toJson(value: Any): String? {
        try {
            return gson.toJson(value)
        } catch (e: JsonIOException) {
            Logger.logDebug(TAG, e, "[toJson]")
            return null
        }

    }

    fun toJsonSerializeNulls(value: Any): String? {
        try {
            return gsonSerializeNulls.toJson(value)
        } catch (e: JsonIOException) {
            Logger.logDebug(TAG, e, "[toJsonSerializeNulls]")
            return null
        }

    }

    fun <T> fromJson(json: String?, classOfT: Class<T>): T? {
        var result: T? = null
        if (json != null) {
            try {
                // Only JsonSyntaxException is caught. A null json skips Gson entirely and returns
                // null.
                result = gson.fromJson<T>(json, classOfT)
            } catch (e: JsonSyntaxException) {
                Logger.logDebug(TAG, e, "[fromJson] class ")
            }

        }
        return result
    }

    fun <T> fromJsonType(json: String?, typeOfT: Type): T? {
        var result: T? = null
        try {
            // Unlike fromJson, a null json is passed straight to Gson.
            result = gson.fromJson<T>(json, typeOfT)
        } catch (e: JsonSyntaxException) {
            Logger.logDebug(TAG, e, "[fromJson] type ")
        }

        return result
    }

    /**
     * Builds a numbered list as the spannable text.
     */
    fun buildNumberedText(source: Array<String>): SpannableStringBuilder {
        val result = SpannableStringBuilder()
        var num = 0
        for (intro in source) {
            val numberedText = SpannableStringBuilder()
            numberedText.append(intro)
            val span = OrderedListMarginSpan(++num)
            // The span is set before the newline is added, so it covers only the item's text.
            // ["a","b"] gives "a\nb" with spans numbered 1 and 2.
            numberedText.setSpan(span, 0, numberedText.length, 0)
            // The last item gets no trailing newline. An empty array returns an empty builder.
            if (num != source.size) numberedText.append("\n")
            result.append(numberedText)
        }
        return result
    }
}
