package ru.valvonex.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Контейнер с версией приложения, информацией о версии и произвольными данными.
 */
public class IviContext<T> {
    public final int AppVersion;
    public final VersionInfo VersionInfo;
    public final T Data;

    /**
     * Fields are final and set once here. Data may be null; versionInfo is declared non-null.
     */
    public IviContext(int appVersion, final @NonNull VersionInfo versionInfo, final @Nullable T data) {
        this.AppVersion = appVersion;
        this.VersionInfo = versionInfo;
        this.Data = data;
    }
}
