package com.talnemex.api

import com.talnemex.api.util.BaseServerResponse
import java.io.IOException

/** A call the API server answered with an error: its HTTP status and the errors of the answer. */
class ApiError(
    val status: Int,
    val response: BaseServerResponse<*>?
) : IOException("API error $status: ${response?.errors.orEmpty().joinToString { it.code.orEmpty() }}") {

    fun hasStatus(status: Int): Boolean = this.status == status

    fun hasError(code: String): Boolean = response?.hasError(code) == true

    fun isInvalidApiParameterError(): Boolean = hasError("invalid_api_parameter")

    companion object {
        /** Whether [error], or its cause, is an API error with the error [code]. */
        @JvmStatic
        fun hasError(error: Throwable?, code: String): Boolean =
            (error as? ApiError ?: error?.cause as? ApiError)?.hasError(code) == true
    }
}
