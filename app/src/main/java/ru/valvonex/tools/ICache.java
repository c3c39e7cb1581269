/*
 * Declares a string-keyed cache: objects and arrays are read back by key, with or without the
 * expected class, and any read may return null. The mem-cache can be checked per key or cleared as
 * a whole.
 */
package ru.valvonex.tools;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ICache {
    @Nullable
    <T> T getMemCachedObject(@NonNull final String key, final Class<T> klass);

    @Nullable
    <T> T[] getMemCachedArray(@NonNull String key);

    @Nullable
    <T> T getCachedObject(@NonNull final String key, final Class<T> klass);

    @Nullable
    <T> T[] getCachedArray(@NonNull String key, Class<T> klass);

    void saveObjectToMemCache(@NonNull String key, Object object);

    void saveObject(@NonNull String key, Object object, Class<?> klass);

    void clearMemCache();

    boolean hasMemCache(@NonNull String cacheKey);
}
