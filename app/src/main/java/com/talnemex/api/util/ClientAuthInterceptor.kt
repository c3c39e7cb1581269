package com.talnemex.api.util

import com.talnemex.app.TvApplication
import okhttp3.Interceptor
import okhttp3.Response

/** Names the client to the server on every call: the app's id and version. */
class ClientAuthInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val app = TvApplication.instance
        return chain.proceed(chain.request().newBuilder()
            .header("Client-Id", app.packageName)
            .header("Client-Version", Device.getClientVersion(app))
            .build())
    }
}
