package com.talnemex.api

import android.content.Context
import android.os.Build
import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.app.TvApplication
import com.talnemex.data.DeviceData
import com.talnemex.data.meta.AccessTokenResponse
import com.talnemex.data.meta.DeviceToken
import com.talnemex.libcommonutils.json.annotations.Key
import com.talnemex.libdeviceutils.DeviceIdUtils
import com.talnemex.utils.PushTokenRegistrationCallbackImpl
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The API's token calls, waiting for the answer: the device's registration and the token's refresh
 * without tokens (the token authenticator makes them inside other calls), the sign-in with the
 * device's token. A failed call throws its [ApiError].
 */
class ApiAuth {

    private interface Service {
        @POST("device/register")
        fun registerDevice(@Body @Key("device") device: DeviceData): Call<BaseServerResponse<DeviceToken>>

        @POST("auth/refresh")
        fun refreshAccessToken(@Body body: Map<String, String>): Call<BaseServerResponse<AccessTokenResponse>>

        @POST("auth/login")
        fun signIn(@Body body: Map<String, String>): Call<BaseServerResponse<AccessTokenResponse>>
    }

    private val service = ApiUtils.createService(ApiClient.getNoAuthTokenClient(), Service::class.java)

    /** The calls that go with the device's token (the sign-in). */
    private val deviceService by lazy { ApiUtils.createService(ApiClient.getTokenClient(), Service::class.java) }

    /**
     * Registers this device, with the push token that the push service gave it, if any, with the
     * server, which answers with the device's token.
     */
    fun registerDevice(): BaseServerResponse<DeviceToken> {
        val app = TvApplication.instance
        val type = if (app.resources.configuration.smallestScreenWidthDp >= 600) DeviceData.TYPE_TABLET else DeviceData.TYPE_MOBILE
        val pushToken = app.getSharedPreferences(PushTokenRegistrationCallbackImpl.PREFERENCES, Context.MODE_PRIVATE)
            .getString(PushTokenRegistrationCallbackImpl.KEY_TOKEN, null)
        val device = DeviceData(DeviceIdUtils.getDeviceId(app), null, app.packageName, Build.MODEL,
            "android", Build.VERSION.RELEASE, pushToken, type, Build.MANUFACTURER)
        return service.registerDevice(device).execute().body()!!
    }

    /** Signs the user in with [login] and [password]: the user's tokens. */
    fun signIn(login: String, password: String): AccessTokenResponse =
        deviceService.signIn(mapOf("login" to login, "password" to password)).execute().body()!!.data!!

    /** A new access token for the user whose token [refreshToken] renews. */
    fun refreshAccessToken(refreshToken: String): AccessTokenResponse =
        service.refreshAccessToken(mapOf("refresh_token" to refreshToken)).execute().body()!!.data!!
}
