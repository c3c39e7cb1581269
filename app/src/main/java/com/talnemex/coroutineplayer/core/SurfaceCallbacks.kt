package com.talnemex.coroutineplayer.core

import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.libmediaplayercommon.base.player.SurfaceAdapterAbstract

/** Hears of the surface the player draws on: its creation, its destruction and the room it has. */
interface SurfaceCallbacks {
    fun onSurfaceCreated(surface: SurfaceAdapterAbstract)

    fun onSurfaceDestroyed()

    fun onAvailablePlayerOutputSizeChanged(size: Size)
}
