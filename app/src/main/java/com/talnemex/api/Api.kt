package com.talnemex.api

import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.v3.dto.AvailabilityDto
import com.talnemex.v3.dto.configs.ConfigDto
import retrofit2.http.GET
import rx.Single

/** The API's calls for the app's content, made with the device's and the user's tokens. */
class Api {

    private interface Service {
        @GET("availability")
        fun checkForAvailability(): Single<BaseServerResponse<AvailabilityDto>>

        @GET("config")
        fun getConfig(): Single<BaseServerResponse<ConfigDto>>
    }

    private val service = ApiUtils.createService(ApiClient.getTokenClient(), Service::class.java)

    fun checkForAvailability(): Single<BaseServerResponse<AvailabilityDto>> = service.checkForAvailability()

    fun getConfig(): Single<BaseServerResponse<ConfigDto>> = service.getConfig()
}
