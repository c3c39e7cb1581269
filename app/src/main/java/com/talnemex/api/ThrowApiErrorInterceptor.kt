package com.talnemex.api

import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import okhttp3.Interceptor
import okhttp3.Response

/** Turns an error answer of the server into an [ApiError] with the answer's error codes. */
object ThrowApiErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful || response.code() == 304) return response
        val body = response.body()
        val parsed = try {
            body?.charStream()?.let { ApiUtils.GSON.fromJson(it, BaseServerResponse::class.java) }
        } catch (e: Exception) {
            // The body is not the API's JSON.
            null
        } finally {
            body?.close()
        }
        throw ApiError(response.code(), parsed)
    }
}
