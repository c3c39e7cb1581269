package com.talnemex.utils

/**
 * The app's log. A tag is a string, a class or an object (its class's simple name); the message
 * is its parts joined; a throwable part is written with its stack trace.
 */
object LogTv {
    private const val APP_TAG = "TV"

    /** Whether debug output is on, for libraries that keep their own logs. */
    @JvmStatic
    fun isLogEnabled(): Boolean = android.util.Log.isLoggable(APP_TAG, android.util.Log.DEBUG)

    @JvmStatic
    fun d(tag: Any, vararg message: Any?) = write(android.util.Log.DEBUG, tag, message)

    @JvmStatic
    fun i(tag: Any, vararg message: Any?) = write(android.util.Log.INFO, tag, message)

    @JvmStatic
    fun e(tag: Any, vararg message: Any?) = write(android.util.Log.ERROR, tag, message)

    private fun write(priority: Int, tag: Any, message: Array<out Any?>) {
        val text = message.joinToString("") { if (it is Throwable) android.util.Log.getStackTraceString(it) else it.toString() }
        android.util.Log.println(priority, tagOf(tag), text)
    }

    internal fun tagOf(tag: Any): String = when (tag) {
        is String -> tag
        is Class<*> -> tag.simpleName
        else -> tag.javaClass.simpleName.ifEmpty { tag.javaClass.name }
    }
}
