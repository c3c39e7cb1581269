package com.talnemex.v3.items

/** A channel's current event, as far as it is known. */
sealed class EpgInfo {
    class Loaded(val event: RawEventItem) : EpgInfo()

    /** The channel airs nothing now, or its guide could not be loaded. */
    object Unavailable : EpgInfo()
}
