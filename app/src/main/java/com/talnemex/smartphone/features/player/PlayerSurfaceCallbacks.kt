/*
 * Forwards surface creation, destruction and output size changes to a coroutine player.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.core.CoroutinePlayer
import com.talnemex.coroutineplayer.core.SurfaceCallbacks
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.libhud.HudPlayer
import com.talnemex.libmediaplayercommon.base.player.SurfaceAdapterAbstract

class PlayerSurfaceCallbacks(
    private val player: CoroutinePlayer
) : SurfaceCallbacks {
    override fun onSurfaceCreated(surface: SurfaceAdapterAbstract) {
        player.onSurfaceCreated(surface)
    }

    override fun onSurfaceDestroyed() {
        // While the HUD is active, destruction is not forwarded, so the player is not told the
        // surface went away.
        if (!HudPlayer.isHudActive()) player.onSurfaceDestroyed()
    }

    override fun onAvailablePlayerOutputSizeChanged(size: Size) {
        player.onSurfaceSizeChanged(size)
    }
}
