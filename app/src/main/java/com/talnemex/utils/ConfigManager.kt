package com.talnemex.utils

import com.talnemex.api.Api
import com.talnemex.v3.items.ConfigItem
import rx.Observable

/**
 * The app's configuration from the server, loaded once: [configAsync] loads it if no load has
 * succeeded yet; [config] waits for it.
 */
class ConfigManager private constructor() {
    @Volatile
    private var loaded: ConfigItem? = null

    val configAsync: Observable<ConfigItem>
        get() = loaded?.let { Observable.just(it) } ?: Api().getConfig()
            .map { ConfigItem(it.data!!) }
            .doOnSuccess { loaded = it }
            .toObservable()

    /** The configuration; loads it, blocking the calling thread, if not loaded yet. */
    val config: ConfigItem
        get() = loaded ?: configAsync.toBlocking().first()

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance(): ConfigManager = instance
    }
}
