package com.talnemex.v3.items

import java.io.Serializable

/** An image in the sizes the server gives, as URLs; [url] is the first. */
data class Image(val urls: List<String>) : Serializable {
    val url: String?
        get() = urls.firstOrNull()

    companion object {
        fun all(urls: List<String>?) = Image(urls.orEmpty())
    }
}
