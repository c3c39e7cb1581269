package com.talnemex.v3.items

/** A content that may be played; [playableInfo] is null when it can't be now. */
interface WithPlayableContentInfo {
    val id: String
    val playableInfo: PlayableContentInfo?
}
