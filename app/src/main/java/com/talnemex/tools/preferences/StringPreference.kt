/*
 * String kind of Preference, read through getString and staged into the editor with putString.
 */
package com.talnemex.tools.preferences

import android.content.SharedPreferences

open class StringPreference(key: String, default: String) : Preference<String>(key, default) {
    /**
     * Kotlin types the result of getString as nullable, so the elvis falls back to the default and
     * read never returns null.
     */
    override fun read(preferences: SharedPreferences, key: String, default: String) =
        preferences.getString(key, default) ?: default

    override fun write(editor: SharedPreferences.Editor, key: String, value: String) {
        editor.putString(key, value)
    }
}
