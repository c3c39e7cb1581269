package com.talnemex.tools.preferences

import android.content.Context
import android.content.SharedPreferences
import com.talnemex.app.TvApplication

/** A value kept under [key] in the app's default preferences, [default] until one is set. */
abstract class Preference<T>(val key: String, val default: T) {

    var value: T
        get() = read(preferences(), key, default)
        set(value) = preferences().edit().also { write(it, key, value) }.apply()

    protected abstract fun read(preferences: SharedPreferences, key: String, default: T): T

    protected abstract fun write(editor: SharedPreferences.Editor, key: String, value: T)

    private fun preferences(): SharedPreferences = TvApplication.instance.run {
        getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
    }
}
