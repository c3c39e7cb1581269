package com.talnemex.libcommonutils

import android.content.Context
import android.content.SharedPreferences
import com.talnemex.libapplication.ApplicationBase
import org.json.JSONArray

/** Values in the app's default preferences. */
object PreferenceUtil {

    @JvmStatic
    fun getBool(key: String, default: Boolean): Boolean = preferences().getBoolean(key, default)

    /** Saves [list] under [key] (as a JSON array). */
    @JvmStatic
    fun saveStringList(key: String, list: List<String>) {
        preferences().edit().putString(key, JSONArray(list).toString()).apply()
    }

    /** The list saved under [key]; null when none is. */
    @JvmStatic
    fun readStringList(key: String): List<String>? = preferences().getString(key, null)?.let { saved ->
        JSONArray(saved).let { array -> (0 until array.length()).map { array.getString(it) } }
    }

    private fun preferences(): SharedPreferences = ApplicationBase.instance.run {
        getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
    }
}
