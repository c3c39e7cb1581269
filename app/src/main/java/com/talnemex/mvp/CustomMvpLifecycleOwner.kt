package com.talnemex.mvp

/** A screen that decides itself how long its presenter keeps its view. */
interface CustomMvpLifecycleOwner {
    /** Whether the view stays attached while the screen is paused (until it stops). */
    fun needKeepMvpActiveOnPause(): Boolean = false
}
