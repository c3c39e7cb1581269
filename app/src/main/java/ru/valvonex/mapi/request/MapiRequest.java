/*
 * Single-object counterpart of the array request. It fetches one Result from MAPI and saves and
 * reads it through the cache manager under the builder's cache key, including from the memory
 * cache. isCacheUseful lets the caller skip the network when a fresh, non-immortal entry exists.
 * Otherwise doRequest fetches the object, first storing the response ETag and Cache-Control, and
 * saveToCache persists the parsed object. A miss in fromCache also wipes the stored ETag for that
 * key, so a later request does not reuse it.
 */
package ru.valvonex.mapi.request;

import java.io.IOException;

import ru.valvonex.logging.L;
import ru.valvonex.mapi.IviHttpRequester;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.mapping.value.ResponseData;
import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.tools.cache.ICacheManager;

/**
 * Загрузка из MAPI или, по аварийному сценарию, из кэша, значений.
 */
public class MapiRequest<Result> implements Request<Result> {

    private final RequestBuilder mRequestBuilder;
    private final ICacheManager mCacheManager;
    private final Class<Result> mResultClass;
    /**
     * Forwarded unchanged to getResponseObject; the three-argument constructor passes true.
     */
    private final boolean mIsResultWrapped;

    public MapiRequest(RequestBuilder requestBuilder, ICacheManager cacheManager, Class<Result> resultClass) {
        this(requestBuilder, cacheManager, resultClass, true);
    }

    public MapiRequest(RequestBuilder requestBuilder, ICacheManager cacheManager, Class<Result> resultClass, boolean isResultWrapped) {
        this.mRequestBuilder = requestBuilder;
        this.mCacheManager = cacheManager;
        this.mResultClass = resultClass;
        this.mIsResultWrapped = isResultWrapped;
    }

    @Override
    public boolean isCacheUseful() {
        // The cached object is loaded only when the manager exists and both the expiry and
        // immortality checks pass, so a stale or immortal entry costs no read.
        return mCacheManager != null &&
                !mCacheManager.isCacheExpired(mRequestBuilder.keyForCache()) &&
                !mCacheManager.isCacheImmortal(mRequestBuilder.keyForCache()) &&
                getCachedObject() != null;
    }

    private Result getCachedObject() {
        return mCacheManager == null ? null : mCacheManager.getCachedObject(mRequestBuilder.keyForCache(), mResultClass);
    }

    @Override
    public Result fromCache() {
        Result result = getCachedObject();

        // Если не нашли в локальном кэше - чистим ETag, использовать его для запроса не имеет смысла.
        if (result == null && mCacheManager != null) {
            L.d(new Object[]{"local cache is absent, clearing etag", mRequestBuilder.getBaseUrl()});
            mCacheManager.setETag(mRequestBuilder.keyForCache(), null);
        }

        return result;
    }

    @Override
    public Result fromMemCache() {
        // Unlike fromCache, a miss in the memory cache leaves the stored ETag untouched.
        return mCacheManager == null ? null : mCacheManager.getMemCachedObject(mRequestBuilder.keyForCache(), mResultClass);
    }

    @Override
    public Result doRequest(RequestRetrier.ErrorListener listener) throws IOException {
        mRequestBuilder.setETagManager(mCacheManager);
        final ResponseData responseData = IviHttpRequester.requestGetStream(mRequestBuilder, listener);

        // Сохраним полученный в ответе ETag и CacheControl, в том числе для обработки в CacheManager
        if (responseData != null && mCacheManager != null) {
            // ETag and Cache-Control are stored before the body is parsed, so they stay saved even
            // if getResponseObject then fails.
            mCacheManager.setETag(mRequestBuilder.keyForCache(), responseData.getETag());
            mCacheManager.setCacheControlValue(mRequestBuilder.keyForCache(), responseData.getCacheControl());
        }
        return IviHttpRequester.getResponseObject(responseData, mResultClass, listener, mIsResultWrapped);
    }

    @Override
    public void saveToCache(Result result) {
        if (mCacheManager != null) {
            mCacheManager.saveObject(mRequestBuilder.keyForCache(), result, mResultClass);
        }
    }
}
