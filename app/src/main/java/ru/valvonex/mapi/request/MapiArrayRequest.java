/*
 * Fetches an array of Result from MAPI and keeps it in the cache manager under the request
 * builder's cache key. It can also read the array back from the cache manager or from its memory
 * cache. The caller chooses between cache and network through isCacheUseful. doRequest sends the
 * request and records the response's ETag and Cache-Control, and saveToCache stores the parsed
 * array. Every cache operation accepts a null cache manager and then returns null or does nothing.
 */
package ru.valvonex.mapi.request;

import java.io.IOException;

import ru.valvonex.mapi.IviHttpRequester;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.mapping.value.ResponseData;
import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.tools.cache.ICacheManager;

/**
 * Загрузка из MAPI или, по аварийному сценарию, из кэша, значений.
 */
public class MapiArrayRequest<Result> implements Request<Result[]> {

    private final RequestBuilder mRequestBuilder;
    private final ICacheManager mCacheManager;
    private final Class<Result> mResultClass;
    /**
     * Passed unchanged to getResponseArray; the three-argument constructor sets it to true.
     */
    private final boolean mIsResultWrapped;

    public MapiArrayRequest(RequestBuilder requestBuilder, ICacheManager cacheManager, Class<Result> resultClass) {
        this(requestBuilder, cacheManager, resultClass, true);
    }

    public MapiArrayRequest(RequestBuilder requestBuilder, ICacheManager cacheManager, Class<Result> resultClass, boolean isResultWrapped) {
        this.mRequestBuilder = requestBuilder;
        this.mCacheManager = cacheManager;
        this.mResultClass = resultClass;
        this.mIsResultWrapped = isResultWrapped;
    }

    @Override
    public boolean isCacheUseful() {
        // True only when a manager exists, the entry is neither expired nor immortal, and an array
        // can actually be read. Because of short-circuiting, the cached array is read only after
        // both flag checks pass.
        return mCacheManager != null &&
                !mCacheManager.isCacheExpired(mRequestBuilder.keyForCache()) &&
                !mCacheManager.isCacheImmortal(mRequestBuilder.keyForCache()) &&
                getCachedArray() != null;
    }

    private Result[] getCachedArray() {
        return mCacheManager == null ? null : mCacheManager.getCachedArray(mRequestBuilder.keyForCache(), mResultClass);
    }

    @Override
    public Result[] fromCache() {
        return getCachedArray();
    }

    @Override
    public Result[] fromMemCache() {
        return mCacheManager == null ? null : mCacheManager.getMemCachedArray(mRequestBuilder.keyForCache());
    }

    @Override
    public Result[] doRequest(RequestRetrier.ErrorListener listener) throws IOException {
        // The builder gets the cache manager as its ETag manager before the request is built and
        // sent.
        mRequestBuilder.setETagManager(mCacheManager);
        final ResponseData responseData = IviHttpRequester.requestGetStream(mRequestBuilder, listener);

        // Сохраним полученный в ответе ETag и CacheControl, в том числе для обработки в CacheManager
        if (responseData != null && mCacheManager != null) {
            mCacheManager.setETag(mRequestBuilder.keyForCache(), responseData.getETag());
            mCacheManager.setCacheControlValue(mRequestBuilder.keyForCache(), responseData.getCacheControl());
        }
        return IviHttpRequester.getResponseArray(responseData, mResultClass, listener, mIsResultWrapped);
    }

    @Override
    public void saveToCache(Result[] result) {
        if (mCacheManager != null) {
            mCacheManager.saveObject(mRequestBuilder.keyForCache(), result, mResultClass);
        }
    }
}
