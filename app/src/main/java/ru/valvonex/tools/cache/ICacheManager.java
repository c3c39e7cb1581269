/*
 * Combines the ETag, cache-control and cache operations, adding a per-key can-cache check.
 */
package ru.valvonex.tools.cache;

import androidx.annotation.NonNull;

import ru.valvonex.tools.ICache;

public interface ICacheManager extends IETagManager, ICacheControlManager, ICache {
    boolean isCanCache(@NonNull String key);
}
