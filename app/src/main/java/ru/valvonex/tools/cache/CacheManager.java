/*
 * Decides, per key, whether and how long API responses are cached, and passes storage itself
 * through to an ICache. ETags sit in one map and expiry times in another; setCacheControlValue
 * must run for a key before isCacheExpired, isNoCached or saveObject can reflect that answer's
 * Cache-Control, and a key never given one counts as immortal and cacheable.
 */
package ru.valvonex.tools.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.valvonex.tools.ICache;

/**
 * The API's response cache: objects in the given cache, with each key's ETag and Cache-Control.
 * An entry whose answer had a max-age expires after it; one without is immortal, kept until a new
 * answer replaces it but asked for again each time (with its ETag); "no-cache" or "no-store"
 * answers are not kept.
 */
public class CacheManager implements ICacheManager {
    /**
     * Takes the digits of the first max-age=N in the header; N is in seconds.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");
    private static final long IMMORTAL = Long.MAX_VALUE;
    /**
     * -1 marks a no-cache answer; being below any current time, it also makes isCacheExpired true
     * for such keys.
     */
    private static final long NO_CACHE = -1;

    private final ICache mCache;
    private final Map<String, String> mETags = new ConcurrentHashMap<>();
    /** The time each entry expires at: a time, IMMORTAL or NO_CACHE. */
    private final Map<String, Long> mExpiry = new ConcurrentHashMap<>();

    public CacheManager(ICache cache) {
        mCache = cache;
    }

    @Override
    public boolean isCanCache(@NonNull String key) {
        return !isNoCached(key);
    }

    @Nullable
    @Override
    public String getETag(@NonNull String key) {
        return mETags.get(key);
    }

    @Override
    public boolean hasETag(@NonNull String key) {
        return mETags.containsKey(key);
    }

    @Override
    public void setETag(@NonNull String key, @Nullable String eTag) {
        if (eTag == null) {
            mETags.remove(key);
        } else {
            mETags.put(key, eTag);
        }
    }

    @Override
    public boolean isCacheExpired(@NonNull String key) {
        final Long expiry = mExpiry.get(key);
        // A key with no recorded expiry is never expired; max-age=60 set at time T expires once
        // the clock passes T + 60000.
        return expiry != null && expiry != IMMORTAL && expiry < System.currentTimeMillis();
    }

    @Override
    public boolean isCacheImmortal(@NonNull String key) {
        final Long expiry = mExpiry.get(key);
        // Unknown keys count as immortal, matching the IMMORTAL default of setCacheControlValue.
        return expiry == null || expiry == IMMORTAL;
    }

    @Override
    public boolean isNoCached(@NonNull String key) {
        final Long expiry = mExpiry.get(key);
        return expiry != null && expiry == NO_CACHE;
    }

    @Override
    public void setCacheControlValue(@NonNull String key, @Nullable String value) {
        long expiry = IMMORTAL;
        if (value != null) {
            final Matcher maxAge = MAX_AGE.matcher(value);
            // no-cache or no-store wins over any max-age in the same header because it is checked
            // first; a null value, or one with none of these, stays IMMORTAL.
            if (value.contains("no-cache") || value.contains("no-store")) {
                expiry = NO_CACHE;
            } else if (maxAge.find()) {
                // Seconds become an absolute time in milliseconds: max-age=300 at now = 1000 gives
                // 301000.
                expiry = System.currentTimeMillis() + Long.parseLong(maxAge.group(1)) * 1000;
            }
        }
        // Each call replaces the key's earlier expiry, so a later answer can lift or impose
        // no-cache.
        mExpiry.put(key, expiry);
    }

    @Nullable
    @Override
    public <T> T getMemCachedObject(@NonNull String key, Class<T> klass) {
        return mCache.getMemCachedObject(key, klass);
    }

    @Nullable
    @Override
    public <T> T[] getMemCachedArray(@NonNull String key) {
        return mCache.getMemCachedArray(key);
    }

    @Nullable
    @Override
    public <T> T getCachedObject(@NonNull String key, Class<T> klass) {
        return mCache.getCachedObject(key, klass);
    }

    @Nullable
    @Override
    public <T> T[] getCachedArray(@NonNull String key, Class<T> klass) {
        return mCache.getCachedArray(key, klass);
    }

    @Override
    public void saveObjectToMemCache(@NonNull String key, Object object) {
        mCache.saveObjectToMemCache(key, object);
    }

    /** Keeps the object unless its answer said not to. */
    @Override
    public void saveObject(@NonNull String key, Object object, Class<?> klass) {
        // Only the persistent save is gated; saveObjectToMemCache stores whatever it is given.
        if (isCanCache(key)) {
            mCache.saveObject(key, object, klass);
        }
    }

    @Override
    public void clearMemCache() {
        mCache.clearMemCache();
    }

    @Override
    public boolean hasMemCache(@NonNull String cacheKey) {
        return mCache.hasMemCache(cacheKey);
    }
}
