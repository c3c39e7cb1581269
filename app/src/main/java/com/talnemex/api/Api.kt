/*
 * Exposes the content API as RxJava Singles over one Retrofit interface built on the token client.
 * Each public method forwards to its Service method, and most then pass through data(), which
 * strips the server's envelope so callers get only the payload. checkForAvailability, getConfig
 * and getSeriesDetailsByEpisode hand back the whole envelope instead. List arguments are joined
 * with commas into a single query value, and Retrofit leaves a null query argument out of the
 * request.
 */
package com.talnemex.api

import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.v3.dto.AudioshowDto
import com.talnemex.v3.dto.AvailabilityDto
import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.dto.CompetitionDto
import com.talnemex.v3.dto.ContentDto
import com.talnemex.v3.dto.IntervalDto
import com.talnemex.v3.dto.MatchDetailsDto
import com.talnemex.v3.dto.MovieDetailsDto
import com.talnemex.v3.dto.NewsDetailsDto
import com.talnemex.v3.dto.NetworkInfoDto
import com.talnemex.v3.dto.PageBlockDto
import com.talnemex.v3.dto.PageDto
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.dto.SearchDto
import com.talnemex.v3.dto.SearchSuggestionDto
import com.talnemex.v3.dto.SeriesDetailsDto
import com.talnemex.v3.dto.StreamDto
import com.talnemex.v3.dto.configs.ConfigDto
import com.talnemex.v3.dto.subscriptions.PlanDto
import com.talnemex.v3.dto.subscriptions.ProductDto
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Single

/** The API's calls for the app's content, made with the device's and the user's tokens. */
class Api {

    /**
     * Retrofit builds this interface's implementation from its annotations. The paths have no
     * leading slash, so they resolve under the base URL's path rather than at the host root.
     */
    private interface Service {
        @GET("availability")
        fun checkForAvailability(): Single<BaseServerResponse<AvailabilityDto>>

        @GET("config")
        fun getConfig(): Single<BaseServerResponse<ConfigDto>>

        @GET("network/info")
        fun getNetworkInfo(): Single<BaseServerResponse<NetworkInfoDto>>

        @GET("pages")
        fun getPages(): Single<BaseServerResponse<List<PageDto>>>

        /**
         * Retrofit URL-encodes the id as one path segment, so a slash in an id is escaped instead
         * of adding a segment.
         */
        @GET("pages/{id}/blocks")
        fun getPageBlocks(@Path("id") pageId: String): Single<BaseServerResponse<List<PageBlockDto>>>

        @GET("blocks/{id}")
        fun getPageBlock(@Path("id") id: String): Single<BaseServerResponse<PageBlockDto>>

        @GET("collections/{id}")
        fun getCollectionItems(@Path("id") id: String): Single<BaseServerResponse<List<ContentDto>>>

        /**
         * All three filters are nullable and any null one is dropped, so with all three null the
         * request is the bare channels path.
         */
        @GET("channels")
        fun getChannels(
            @Query("offset") offset: Int?,
            @Query("limit") limit: Int?,
            @Query("ids") ids: String?
        ): Single<BaseServerResponse<List<ContentDto>>>

        @GET("channels/{id}")
        fun getChannelDetails(@Path("id") id: String): Single<BaseServerResponse<ChannelDetailsDto>>

        @GET("channels/{id}/blackouts")
        fun getCatchupBlackouts(@Path("id") channelId: String): Single<BaseServerResponse<List<IntervalDto>>>

        /**
         * from and to bound a time window, and program_id narrows the result to one program. Each
         * is sent only when not null, so the caller may give the window, the program or both.
         */
        @GET("channels/{id}/events")
        fun getChannelEvents(
            @Path("id") channelId: String,
            @Query("from") from: Long?,
            @Query("to") to: Long?,
            @Query("program_id") programId: String?
        ): Single<BaseServerResponse<List<ProgramEventDto>>>

        /**
         * Unlike most filters here, both parameters are required. channels is the comma-joined id
         * list that getEventsAt builds.
         */
        @GET("events/at")
        fun getEventsAt(@Query("channels") channelsIds: String, @Query("time") time: Long): Single<BaseServerResponse<List<ProgramEventDto>>>

        @GET("events/{id}")
        fun getShortEventDetails(@Path("id") id: String): Single<BaseServerResponse<ProgramEventDto>>

        @GET("matches/{id}")
        fun getMatchDetails(@Path("id") id: String): Single<BaseServerResponse<MatchDetailsDto>>

        /**
         * offset and limit are non-null, so paging is always sent; genres and ids stay optional.
         */
        @GET("movies")
        fun getMovies(
            @Query("offset") offset: Int,
            @Query("limit") limit: Int,
            @Query("genres") genres: String?,
            @Query("ids") ids: String?
        ): Single<BaseServerResponse<List<ContentDto>>>

        @GET("series")
        fun getSeries(@Query("offset") offset: Int, @Query("limit") limit: Int): Single<BaseServerResponse<List<ContentDto>>>

        @GET("search")
        fun search(@Query("query") query: String): Single<BaseServerResponse<SearchDto>>

        @GET("search/suggestions")
        fun searchSuggestions(@Query("query") query: String): Single<BaseServerResponse<List<SearchSuggestionDto>>>

        @GET("search/top")
        fun searchTopMatch(@Query("query") query: String): Single<BaseServerResponse<List<ContentDto>>>

        @GET("competitions/{id}")
        fun getCompetition(@Path("id") id: String): Single<BaseServerResponse<CompetitionDto>>

        @GET("radio_stations")
        fun getRadioStations(): Single<BaseServerResponse<List<ContentDto>>>

        @GET("audioshows/{id}")
        fun getAudioshow(@Path("id") id: String): Single<BaseServerResponse<AudioshowDto>>

        /**
         * type and id both fill path segments: type movie with id 42 gives streams/movie/42.
         * player is added as a query only when given.
         */
        @GET("streams/{type}/{id}")
        fun getStream(@Path("type") type: String, @Path("id") id: String, @Query("player") player: String?): Single<BaseServerResponse<StreamDto>>

        @GET("movies/{id}")
        fun getMovieDetails(@Path("id") id: String): Single<BaseServerResponse<MovieDetailsDto>>

        @GET("series/{id}")
        fun getSeriesDetails(@Path("id") id: String): Single<BaseServerResponse<SeriesDetailsDto>>

        @GET("episodes/{id}/series")
        fun getSeriesDetailsByEpisode(@Path("id") episodeId: String): Single<BaseServerResponse<SeriesDetailsDto>>

        @GET("news/{id}")
        fun getNewsDetails(@Path("id") id: String): Single<BaseServerResponse<NewsDetailsDto>>

        /**
         * When featured is given, Retrofit writes it as true or false. ids arrives already
         * comma-joined.
         */
        @GET("products")
        fun getProducts(
            @Query("ids") ids: String?,
            @Query("content_id") contentId: String?,
            @Query("featured") featured: Boolean?
        ): Single<BaseServerResponse<List<ProductDto>>>

        /**
         * promo_code is left out entirely when promoCode is null.
         */
        @GET("products/{id}")
        fun getProduct(@Path("id") id: String, @Query("promo_code") promoCode: String?): Single<BaseServerResponse<ProductDto>>

        @GET("movies/{id}/plans")
        fun getMoviePlans(@Path("id") id: String): Single<BaseServerResponse<List<PlanDto>>>
    }

    /**
     * Created once per Api instance over the client that adds the tokens. Every call below shares
     * this proxy.
     */
    private val service = ApiUtils.createService(ApiClient.getTokenClient(), Service::class.java)

    /**
     * Returns the envelope untouched instead of calling data(), so the caller can read its errors,
     * and a missing data field does not throw here.
     */
    fun checkForAvailability(): Single<BaseServerResponse<AvailabilityDto>> = service.checkForAvailability()

    /**
     * The envelope is kept here too, which leaves the caller to decide what a config answer
     * without data means.
     */
    fun getConfig(): Single<BaseServerResponse<ConfigDto>> = service.getConfig()

    /**
     * From here on, data() unwraps the payload: an answer without data fails the Single instead of
     * emitting null.
     */
    fun getNetworkInfo(): Single<NetworkInfoDto> = service.getNetworkInfo().data()

    /**
     * All pages in one call, with no paging.
     */
    fun getPages(): Single<List<PageDto>> = service.getPages().data()

    /**
     * The blocks of one page, while getPageBlock below fetches a single block by its own id.
     */
    fun getPageBlocks(pageId: String): Single<List<PageBlockDto>> = service.getPageBlocks(pageId).data()

    fun getPageBlock(id: String): Single<PageBlockDto> = service.getPageBlock(id).data()

    /** The contents of a collection, in its order. */
    fun getCollectionItems(id: String): Single<List<ContentDto>> = service.getCollectionItems(id).data()

    /** Channels from [offset], at most [limit]; only those of [ids] if given. */
    fun getChannels(offset: Int? = null, limit: Int? = null, ids: List<String>? = null): Single<List<ContentDto>> =
        service.getChannels(offset, limit, ids?.joinToString(",")).data()

    /**
     * Like the other details calls, this fails when the envelope carries no data.
     */
    fun getChannelDetails(id: String): Single<ChannelDetailsDto> = service.getChannelDetails(id).data()

    fun getCatchupBlackouts(channelId: String): Single<List<IntervalDto>> = service.getCatchupBlackouts(channelId).data()

    /** The channel's events from [from] to [to] (ms), or those of the program [programId]. */
    fun getChannelEvents(channelId: String, from: Long? = null, to: Long? = null, programId: String? = null): Single<List<ProgramEventDto>> =
        service.getChannelEvents(channelId, from, to, programId).data()

    /** The event on air at [time] (ms) on each of the channels. */
    fun getEventsAt(channelsIds: List<String>, time: Long): Single<List<ProgramEventDto>> =
        service.getEventsAt(channelsIds.joinToString(","), time).data()

    fun getShortEventDetails(id: String): Single<ProgramEventDto> = service.getShortEventDetails(id).data()

    fun getMatchDetails(id: String): Single<MatchDetailsDto> = service.getMatchDetails(id).data()

    /** Movies from [offset], at most [limit], of any of [genres] if given; only those of [ids] if given. */
    fun getMovies(offset: Int, limit: Int, genres: Set<String>, ids: List<String>? = null): Single<List<ContentDto>> =
        service.getMovies(offset, limit, genres.takeIf { it.isNotEmpty() }?.joinToString(","), ids?.joinToString(",")).data()

    /**
     * Series paging takes no genre or id filters, unlike getMovies.
     */
    fun getSeries(offset: Int, limit: Int): Single<List<ContentDto>> = service.getSeries(offset, limit).data()

    /**
     * search, searchSuggestions and searchTopMatch all send the query string as given. Retrofit
     * URL-encodes it, so the caller does not escape spaces or symbols.
     */
    fun search(query: String): Single<SearchDto> = service.search(query).data()

    fun searchSuggestions(query: String): Single<List<SearchSuggestionDto>> = service.searchSuggestions(query).data()

    fun searchTopMatch(query: String): Single<List<ContentDto>> = service.searchTopMatch(query).data()

    fun getCompetition(id: String): Single<CompetitionDto> = service.getCompetition(id).data()

    /**
     * Radio stations come as plain content items, with no paging parameters.
     */
    fun getRadioStations(): Single<List<ContentDto>> = service.getRadioStations().data()

    /** An audio show with its parts. */
    fun getAudioshow(id: String): Single<AudioshowDto> = service.getAudioshow(id).data()

    /** The stream of a content of [type] (channel, movie, episode, catchup...); one made for [player] if given. */
    fun getStream(type: String, id: String, player: String? = null): Single<StreamDto> = service.getStream(type, id, player).data()

    /**
     * The details calls unwrap through data(), unlike getSeriesDetailsByEpisode below, which keeps
     * the envelope.
     */
    fun getMovieDetails(id: String): Single<MovieDetailsDto> = service.getMovieDetails(id).data()

    fun getSeriesDetails(id: String): Single<SeriesDetailsDto> = service.getSeriesDetails(id).data()

    /** The series of the episode, with the episode selected. */
    fun getSeriesDetailsByEpisode(episodeId: String): Single<BaseServerResponse<SeriesDetailsDto>> = service.getSeriesDetailsByEpisode(episodeId)

    fun getNewsDetails(id: String): Single<NewsDetailsDto> = service.getNewsDetails(id).data()

    /** Products: those of [ids], or those that give the content [contentId], or the [featured] ones; all if none is given. */
    fun getProducts(ids: List<String>? = null, contentId: String? = null, featured: Boolean? = null): Single<List<ProductDto>> =
        service.getProducts(ids?.joinToString(","), contentId, featured).data()

    /** A product with its plans, priced for [promoCode] if given. */
    fun getProduct(id: String, promoCode: String? = null): Single<ProductDto> = service.getProduct(id, promoCode).data()

    /** The movie's rent and buy plans. */
    fun getMoviePlans(id: String): Single<List<PlanDto>> = service.getMoviePlans(id).data()

    /**
     * Maps each envelope to its data. When data is null, the !! throws NullPointerException inside
     * map, and it reaches subscribers as the Single's error instead of crashing the thread. For
     * example, an answer with errors and no data arrives through onError.
     */
    private fun <T> Single<BaseServerResponse<T>>.data(): Single<T> = map { it.data!! }
}
