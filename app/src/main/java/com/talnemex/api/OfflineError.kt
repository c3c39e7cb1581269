package com.talnemex.api

import java.io.IOException

/** A call that could not reach the server: no network, no route or no answer in time. */
class OfflineError(cause: IOException) : IOException(cause.message, cause)
