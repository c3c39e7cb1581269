/*
 * Stores and looks up an ETag string per key; null may be stored or returned.
 */
package ru.valvonex.tools.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IETagManager {
    @Nullable
    String getETag(@NonNull String key);

    boolean hasETag(@NonNull String key);

    void setETag(@NonNull String key, @Nullable String eTag);
}
