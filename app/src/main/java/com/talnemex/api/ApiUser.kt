package com.talnemex.api

import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.libcommonutils.json.annotations.Key
import com.talnemex.v3.dto.PinCheckDto
import com.talnemex.v3.dto.VoteDto
import com.talnemex.v3.dto.WatchHistoryDto
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.dto.subscriptions.PlanDetailsDto
import com.talnemex.v3.dto.subscriptions.PurchaseDto
import com.talnemex.v3.dto.subscriptions.PurchaseRequestDto
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Single

/**
 * The API's calls for the signed-in user's own data: favourites, reminders, votes and watch history.
 * [type] of favourites is "channels" or "movies".
 */
class ApiUser {

    private interface Service {
        @GET("user/favorites/{type}")
        fun getFavorites(@Path("type") type: String): Single<BaseServerResponse<List<String>>>

        @POST("user/favorites/{type}")
        fun addToFavorites(@Path("type") type: String, @Body @Key("id") id: String): Single<BaseServerResponse<List<String>>>

        @DELETE("user/favorites/{type}/{id}")
        fun removeFromFavorites(@Path("type") type: String, @Path("id") id: String): Single<BaseServerResponse<List<String>>>

        @GET("user/reminders")
        fun getReminders(): Single<BaseServerResponse<List<String>>>

        @POST("user/reminders")
        fun addReminder(@Body @Key("event_id") eventId: String): Single<BaseServerResponse<List<String>>>

        @DELETE("user/reminders/{id}")
        fun deleteReminder(@Path("id") eventId: String): Single<BaseServerResponse<List<String>>>

        @GET("user/votes/{type}/{id}")
        fun getVote(@Path("type") type: String, @Path("id") id: String): Single<BaseServerResponse<VoteDto>>

        @PUT("user/votes/{type}/{id}")
        fun setVote(@Path("type") type: String, @Path("id") id: String, @Body @Key("vote") up: Boolean): Single<BaseServerResponse<VoteDto>>

        @DELETE("user/votes/{type}/{id}")
        fun deleteVote(@Path("type") type: String, @Path("id") id: String): Single<BaseServerResponse<VoteDto>>

        @GET("user/watch_history")
        fun getWatchHistory(@Query("offset") offset: Int, @Query("limit") limit: Int): Single<BaseServerResponse<List<WatchHistoryDto>>>

        @DELETE("user/watch_history/{id}")
        fun deleteWatchProgress(@Path("id") id: String): Single<BaseServerResponse<Any>>

        @POST("user/pin/check")
        fun checkPin(@Body @Key("pin") pin: String): Single<BaseServerResponse<PinCheckDto>>

        @GET("plans/{id}")
        fun getPlanDetails(@Path("id") id: String): Single<BaseServerResponse<PlanDetailsDto>>

        @GET("user/purchases")
        fun getPurchases(): Single<BaseServerResponse<List<PurchaseDto>>>

        @POST("user/purchases")
        fun purchase(@Body request: PurchaseRequestDto): Single<BaseServerResponse<PaymentDto>>

        @GET("user/subscriptions")
        fun getSubscriptions(): Single<BaseServerResponse<List<SubscriptionDto>>>

        @DELETE("user/subscriptions/{id}")
        fun unsubscribe(@Path("id") id: String): Single<BaseServerResponse<List<SubscriptionDto>>>
    }

    private val service = ApiUtils.createService(ApiClient.getTokenClient(), Service::class.java)

    /** The ids of the user's favourites of [type]. */
    fun getFavorites(type: String): Single<List<String>> = service.getFavorites(type).data()

    /** Adds [id] to the favourites of [type]; answers with them all. */
    fun addToFavorites(type: String, id: String): Single<List<String>> = service.addToFavorites(type, id).data()

    /** Removes [id] from the favourites of [type]; answers with the rest. */
    fun removeFromFavorites(type: String, id: String): Single<List<String>> = service.removeFromFavorites(type, id).data()

    /** The ids of the events the user is reminded of. */
    fun getReminders(): Single<List<String>> = service.getReminders().data()

    fun addReminder(eventId: String): Single<List<String>> = service.addReminder(eventId).data()

    fun deleteReminder(eventId: String): Single<List<String>> = service.deleteReminder(eventId).data()

    /** The user's vote on the content [id] of [type] ("movies" or "series"). */
    fun getVote(type: String, id: String): Single<VoteDto> = service.getVote(type, id).data()

    /** Votes the content up ([up]) or down; answers with the vote. */
    fun setVote(type: String, id: String, up: Boolean): Single<VoteDto> = service.setVote(type, id, up).data()

    fun deleteVote(type: String, id: String): Single<VoteDto> = service.deleteVote(type, id).data()

    fun getWatchHistory(offset: Int, limit: Int): Single<List<WatchHistoryDto>> = service.getWatchHistory(offset, limit).data()

    fun deleteWatchProgress(id: String): Single<BaseServerResponse<Any>> = service.deleteWatchProgress(id)

    /** Whether [pin] is the user's parental PIN. */
    fun checkPin(pin: String): Single<Boolean> = service.checkPin(pin).data().map { it.valid }

    /** The plan with the user's cards, the cash payment's instructions and the subscriptions it would replace. */
    fun getPlanDetails(planId: String): Single<PlanDetailsDto> = service.getPlanDetails(planId).data()

    /** The user's purchases, newest first. */
    fun getPurchases(): Single<List<PurchaseDto>> = service.getPurchases().data()

    /** Asks to buy a plan; answers with the payment, which may wait for the payment service. */
    fun purchase(request: PurchaseRequestDto): Single<PaymentDto> = service.purchase(request).data()

    fun getSubscriptions(): Single<List<SubscriptionDto>> = service.getSubscriptions().data()

    /** Ends the subscription [id]; answers with the others. */
    fun unsubscribe(id: String): Single<List<SubscriptionDto>> = service.unsubscribe(id).data()

    private fun <T> Single<BaseServerResponse<T>>.data(): Single<T> = map { it.data!! }
}
