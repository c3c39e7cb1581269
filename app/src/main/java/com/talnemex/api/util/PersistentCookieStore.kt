/*
 * Wraps the in-memory store of a new CookieManager: reads go straight to it, while each add or
 * remove rewrites the whole preference file from the store's current content. Each entry is keyed
 * "uri|name" and holds the cookie as Set-Cookie2 text, which init splits back into a URI and a
 * cookie.
 */
package com.talnemex.api.util

import android.content.Context
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * A cookie store that keeps its cookies across restarts, in the app's preferences: each change is
 * written at once, and the store reads them back when created. Expired cookies are not kept.
 */
class PersistentCookieStore(context: Context) : CookieStore {
    private val preferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)
    private val store: CookieStore = CookieManager().cookieStore

    init {
        // The part of the key before the first '|' is the URI the cookie was stored under, and the
        // "set-cookie2:" prefix makes HttpCookie.parse read the value in the form toSetCookie2
        // writes.
        preferences.all.forEach { (key, value) ->
            val uri = URI(key.substringBefore('|'))
            HttpCookie.parse("set-cookie2:$value").forEach { store.add(uri, it) }
        }
    }

    @Synchronized
    override fun add(uri: URI?, cookie: HttpCookie) {
        // Saving under the same lock as the change keeps the written entries in step with the
        // store.
        store.add(uri, cookie)
        save()
    }

    override fun get(uri: URI): List<HttpCookie> = store.get(uri)

    override fun getCookies(): List<HttpCookie> = store.cookies

    override fun getURIs(): List<URI> = store.urIs

    @Synchronized
    override fun remove(uri: URI?, cookie: HttpCookie): Boolean = store.remove(uri, cookie).also { save() }

    @Synchronized
    override fun removeAll(): Boolean = store.removeAll().also { save() }

    /**
     * Clearing first means a removed cookie also disappears from the preferences, and apply writes
     * them in the background.
     */
    private fun save() {
        val editor = preferences.edit().clear()
        store.urIs.forEach { uri ->
            store.get(uri).forEach { cookie -> editor.putString("$uri|${cookie.name}", cookie.toSetCookie2()) }
        }
        editor.apply()
    }

    private fun HttpCookie.toSetCookie2(): String = buildString {
        append(name).append("=\"").append(value).append('"')
        domain?.let { append(";Domain=\"").append(it).append('"') }
        path?.let { append(";Path=\"").append(it).append('"') }
        // A maxAge of -1 means no Max-Age, so the attribute is left out.
        if (maxAge >= 0) append(";Max-Age=").append(maxAge)
        append(";Version=1")
    }
}
