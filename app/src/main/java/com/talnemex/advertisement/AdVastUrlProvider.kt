package com.talnemex.advertisement

import android.net.Uri

/** The VAST document's address for a content's ads; null when none can be made. */
interface AdVastUrlProvider {
    val vastUrl: Uri?
}

/** The ad server's VAST for the content id. */
class DefaultAdVastUrlProvider(private val vodId: String, private val disableVPAID: Boolean) : AdVastUrlProvider {
    override val vastUrl: Uri?
        get() = AdSettings.getInstance().server.takeIf { it.isNotBlank() }?.let {
            Uri.parse(it).buildUpon()
                .appendQueryParameter("vod_id", vodId)
                .appendQueryParameter("vpaid", (!disableVPAID).toString())
                .build()
        }
}

/** The content's own VAST template, with "{id}" and "{vpaid}" filled in. */
class TemplateAdVastUrlProvider(
    private val vodId: String,
    private val template: String,
    private val disableVPAID: Boolean
) : AdVastUrlProvider {
    override val vastUrl: Uri?
        get() = Uri.parse(template.replace("{id}", Uri.encode(vodId)).replace("{vpaid}", (!disableVPAID).toString()))
}
