package ru.valvonex.mapi;

import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.tools.ICache;

/** Arrays of a request kept in a cache under the request's cache key. */
final class CacheUtils {
    private CacheUtils() {
    }

    /** The cached array; only the memory layer when memoryOnly is set; null without a cache or an entry. */
    static <T> T[] getDataArrayFromCache(RequestBuilder builder, ICache cache, Class<T> clazz, boolean memoryOnly) {
        if (cache == null) {
            return null;
        }
        return memoryOnly ? cache.<T>getMemCachedArray(builder.keyForCache()) : cache.getCachedArray(builder.keyForCache(), clazz);
    }

    /** Keeps a non-null array. */
    static <T> void saveDataArrayToCache(RequestBuilder builder, T[] data, ICache cache, Class<T> clazz) {
        if (cache != null && data != null) {
            cache.saveObject(builder.keyForCache(), data, clazz);
        }
    }
}
