/*
 * Turns each outgoing request into a curl command with its method, headers, body and URL, logs it
 * under the tag, and only then sends the request on unchanged.
 */
package com.talnemex.curllog

import com.talnemex.utils.LogTv
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/** Logs each request under [tag] as the curl command that repeats it. */
class CurlLoggerInterceptor(private val tag: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val command = StringBuilder("curl -X ").append(request.method())
        val headers = request.headers()
        for (i in 0 until headers.size()) {
            command.append(" -H '").append(headers.name(i)).append(": ").append(headers.value(i)).append('\'')
        }
        request.body()?.let { body ->
            body.contentType()?.let { command.append(" -H 'Content-Type: ").append(it).append('\'') }
            val buffer = Buffer()
            body.writeTo(buffer)
            // The body is copied into a Buffer and read as UTF-8. Each single quote becomes '\''
            // (close, escaped quote, reopen), so the --data argument stays one shell word.
            command.append(" --data '").append(buffer.readUtf8().replace("'", "'\\''")).append('\'')
        }
        command.append(" '").append(request.url()).append('\'')
        LogTv.d(tag, command)
        return chain.proceed(request)
    }
}
