package com.talnemex.data.meta

import com.google.gson.annotations.SerializedName
import com.talnemex.api.util.ApiUtils
import com.talnemex.app.TvApplication

/** The signed-in user's token for the API, and the token that renews it. */
class AccessToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String
) {
    companion object {
        private const val PREFERENCES = "access_token"
        private const val KEY = "token"

        /** The token saved by [saveToSharedPreferences]; null when none is. */
        fun readFromSharedPreferences(): AccessToken? = preferences().getString(KEY, null)
            ?.let { ApiUtils.GSON.fromJson(it, AccessToken::class.java) }

        /** Saves [token] for the next start; null removes the saved one. */
        fun saveToSharedPreferences(token: AccessToken?) {
            preferences().edit().apply {
                if (token == null) remove(KEY) else putString(KEY, ApiUtils.GSON.toJson(token))
            }.apply()
        }

        private fun preferences() = TvApplication.instance.getSharedPreferences(PREFERENCES, 0)
    }
}
