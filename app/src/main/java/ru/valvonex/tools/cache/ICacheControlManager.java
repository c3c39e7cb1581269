/*
 * Per-key cache-control queries: expired, immortal or no-cache status, plus storing a nullable
 * control value per key.
 */
package ru.valvonex.tools.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ICacheControlManager {
    boolean isCacheExpired(@NonNull String key);
    boolean isCacheImmortal(@NonNull String key);
    boolean isNoCached(@NonNull String key);
    void setCacheControlValue(@NonNull String key, @Nullable String value);
}
