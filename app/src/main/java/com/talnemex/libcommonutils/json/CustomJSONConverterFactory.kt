/*
 * Retrofit factory that serializes a Key-annotated body parameter with Gson and wraps it in a JSON
 * object under the annotation's value.
 */
package com.talnemex.libcommonutils.json

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talnemex.libcommonutils.json.annotations.Key
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit

class CustomJSONConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        parameterAnnotations.mapNotNull {
            (it as? Key)?.let {
                JSONWithKeyConverter<Any>(gson, it.value)
            }
        }.firstOrNull()

    private inner class JSONWithKeyConverter<T>(
        private val gson: Gson,
        private val rootKey: String
    ) : Converter<T, RequestBody> {

        @Throws(IOException::class)
        override fun convert(value: T): RequestBody {
            val jsonTree = gson.toJsonTree(value)
            // Example: Key("user") with a value serializing to {"id":1} sends {"user":{"id":1}}.
            val jsonForPost = JsonObject().apply {
                add(rootKey, jsonTree)
            }
            return RequestBody.create(CONTENT_TYPE, gson.toJson(jsonForPost))
        }
    }

    companion object {
        private val CONTENT_TYPE = MediaType.parse("application/json")
    }
}
