package com.talnemex.api.util

/**
 * An answer of the API server: the data of a call that succeeded, or the errors of one that
 * failed, each with its code (e.g. "invalid_access_token").
 */
open class BaseServerResponse<T>(
    val data: T,
    val errors: List<Error>? = null
) {
    class Error(val code: String?, val message: String? = null)

    fun hasError(code: String): Boolean = errors.orEmpty().any { it.code == code }
}
