/*
 * Fetches lists of content models from MapiUrls endpoints and returns each one as an Observable of
 * RequestResult built by IviHttpRequester.getWithRx. Each public method picks an endpoint and
 * element type, then calls one of two private requestArray helpers. These build a MapiArrayRequest
 * from the app version's default parameter setters, the caller's extra parameters and a "fields"
 * parameter derived from the element class. The caller's extendParams map is changed in place:
 * paging bounds and flags are written into it before the request is built.
 */
package ru.valvonex.mapi

import io.reactivex.Observable

import java.io.IOException

import ru.valvonex.mapi.request.MapiArrayRequest
import ru.valvonex.mapi.result.RequestResult
import ru.valvonex.model.api.RequestBuilder
import ru.valvonex.models.content.CardlistContent
import ru.valvonex.models.content.CollectionInfo
import ru.valvonex.models.content.Filter
import ru.valvonex.models.content.LastWatchedVideo
import ru.valvonex.models.content.Person
import ru.valvonex.models.content.UserlistContent
import ru.valvonex.models.promo.Promo
import ru.valvonex.tools.cache.ICacheManager
import ru.valvonex.utils.ArrayUtils

object RequesterWithExtendParams {
    /**
     * Sent as the value of boolean query flags such as "withpreorderable".
     */
    private val PARAMETER_IS_TRUE = "1"

    /**
     * Paged helper; the reified Result lets one body pass Result::class.java both to
     * FieldsParameterBuilder for the field list and to MapiArrayRequest for parsing.
     */
    private inline fun <reified Result :
    @kotlin.jvm.JvmWildcard Any> requestArray(
            appVersion: Int, url: String, from: Int, to: Int, extendParams: MutableMap<String, String>,
            cache: ICacheManager): Observable<RequestResult<Array<Result>>> {
        // Writes into the caller's map, replacing any earlier "from"/"to"; from=0, to=19 becomes
        // from="0", to="19", and a reused map keeps these values.
        extendParams.put("from", "$from")
        extendParams.put("to", "$to")
        return IviHttpRequester.getWithRx(MapiArrayRequest(RequestBuilder(url,
                *Requester.getDefaultParamSetters(appVersion))
                .putParams(extendParams)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(Result::class.java)), cache, Result::class.java))
    }

    /**
     * Unpaged helper: sends extendParams as given, with no "from" or "to" added.
     */
    private inline fun <reified Result :
    @kotlin.jvm.JvmWildcard Any> requestArray(appVersion: Int, url: String, extendParams: MutableMap<String, String>, cache: ICacheManager): Observable<RequestResult<Array<Result>>> {
        return IviHttpRequester.getWithRx(MapiArrayRequest(RequestBuilder(url,
                *Requester.getDefaultParamSetters(appVersion))
                .putParams(extendParams)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(Result::class.java)), cache, Result::class.java))
    }

    fun getWatchLaterItems(appVersion: Int, extendParams: MutableMap<String, String>, from: Int, to: Int, cache: ICacheManager): Observable<RequestResult<Array<UserlistContent>>> {
        return requestArray(appVersion, MapiUrls.QUEUE, from, to, extendParams, cache)
    }

    fun getCollections(appVersion: Int, extendParams: MutableMap<String, String>, from: Int, to: Int, cache: ICacheManager): Observable<RequestResult<Array<CollectionInfo>>> {
        return requestArray(appVersion, MapiUrls.COLLECTIONS, from, to, extendParams, cache)
    }

    /**
     * Repeats the paged helper's steps inline because it needs an anonymous MapiArrayRequest
     * subclass that overrides doRequest.
     */
    fun getPromoItems(appVersion: Int, extendParams: MutableMap<String, String>, from: Int, to: Int, cache: ICacheManager): Observable<RequestResult<Array<Promo>>> {
        extendParams.put("from", "$from")
        extendParams.put("to", "$to")
        return IviHttpRequester.getWithRx(object : MapiArrayRequest<Promo>(RequestBuilder(MapiUrls.PROMO,
                *Requester.getDefaultParamSetters(appVersion))
                .putParams(extendParams)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(Promo::class.java)), cache, Promo::class.java) {
            // Loads the season content for every received promo
            @Throws(IOException::class)
            override fun doRequest(errorListener: RequestRetrier.ErrorListener): Array<Promo>? {
                // The base request fetches and parses the promos first; the season lookups below
                // run inside the same doRequest call, so the Observable emits only after every
                // promo has been processed.
                val answer = super.doRequest(errorListener)
                // A null or empty answer skips the loop and is returned unchanged.
                if (!ArrayUtils.isEmpty(answer)) {
                    for (promo in answer!!) {
                        Requester.getContentForSeasonPromo(appVersion, cache, promo)
                    }
                }
                return answer
            }
        })
    }

    fun getPopularFilterItems(appVersion: Int, extendParams: MutableMap<String, String>, cache: ICacheManager): Observable<RequestResult<Array<Filter>>> {
        return requestArray(appVersion, MapiUrls.FILTERS_POPULAR, extendParams, cache)
    }

    /**
     * Unlike the other paged methods, from and to come before extendParams here.
     */
    fun getPersonItems(appVersion: Int, from: Int, to: Int, extendParams: MutableMap<String, String>, cache: ICacheManager): Observable<RequestResult<Array<Person>>> {
        return requestArray(appVersion, MapiUrls.PERSONS, from, to, extendParams, cache)
    }

    fun getCollectionItems(appVersion: Int, extendParams: MutableMap<String, String>, from: Int, to: Int, cache: ICacheManager): Observable<RequestResult<Array<CardlistContent>>> {
        // Added to the caller's map before the paging bounds, so it stays there after the call.
        extendParams.put("withpreorderable", PARAMETER_IS_TRUE)
        return requestArray(appVersion, MapiUrls.COLLECTION_CATALOG, from, to, extendParams, cache)
    }

    fun getLastWatchedItems(appVersion: Int, extendParams: MutableMap<String, String>, from: Int, to: Int, cache: ICacheManager): Observable<RequestResult<Array<LastWatchedVideo>>> {
        return requestArray(appVersion, MapiUrls.LAST_WATCHED_ITEMS, from, to, extendParams, cache)
    }

    /**
     * Same unpaged path as the popular filters, against MapiUrls.FILTERS.
     */
    fun getUserFilters(appVersion: Int, extendParams: MutableMap<String, String>, cache: ICacheManager): Observable<RequestResult<Array<Filter>>> {
        return requestArray(appVersion, MapiUrls.FILTERS, extendParams, cache)
    }
}
