package com.talnemex.eventbasedplayer.state

/** How the video fills the player's area. */
enum class PlayerScaleType {
    /** The whole picture, with bars where the aspects differ. */
    CENTER_INSIDE,

    /** The whole area, cutting the picture where the aspects differ. */
    CENTER_CROP,

    /** The whole area and the whole picture, stretched. */
    FIT_XY
}
