/*
 * Boolean kind of Preference: reads with getBoolean, falling back to the default, and only stages
 * writes, leaving Preference to apply the edit.
 */
package com.talnemex.tools.preferences

import android.content.SharedPreferences

open class BooleanPreference(key: String, default: Boolean) : Preference<Boolean>(key, default) {
    override fun read(preferences: SharedPreferences, key: String, default: Boolean) = preferences.getBoolean(key, default)

    override fun write(editor: SharedPreferences.Editor, key: String, value: Boolean) {
        editor.putBoolean(key, value)
    }
}
