/*
 * Models whether related content exists: None, or a titled list of items carrying content
 * identities.
 */
package com.talnemex.smartphone.features.related

import com.talnemex.v3.items.WithContentIdentity

sealed class RelatedContentState {
    object None : RelatedContentState()

    data class Content(
        val items: List<WithContentIdentity>,
        val title: String
    ) : RelatedContentState()
}
