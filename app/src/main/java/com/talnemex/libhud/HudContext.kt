/*
 * Describes one HUD start as a builder: each setter stores its value and returns the same context
 * so calls chain, while the properties stay read-only outside. HudPlayer.showHUD reads it: it
 * plays player when one is set, else creates a player for source and prepares it; it adds
 * eventsListeners to whichever player plays, and opens the home screen when minimizeApplication is
 * true.
 */
package com.talnemex.libhud

import android.content.Intent
import android.os.Bundle
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener

/** What the HUD (the player that goes on outside the app's screens) plays and how it returns. */
class HudContext(val source: StreamSource) {
    enum class HudUiMode { Default, Hide }

    var returnIntent: Intent? = null; private set
    var player: TalneMexMediaPlayer? = null; private set
    var vodDuration = 0; private set
    var imageUri: String? = null; private set
    var uiMode = HudUiMode.Default; private set
    var extras: Bundle? = null; private set
    var minimizeApplication = true; private set
    /**
     * HudPlayer removes exactly the listeners in this list from its player when the HUD closes.
     */
    var eventsListeners: List<IMediaPlayerEventsListener> = emptyList(); private set

    fun setReturnIntent(intent: Intent) = apply { returnIntent = intent }
    fun setPlayer(player: TalneMexMediaPlayer?) = apply { this.player = player }
    fun setVodDuration(duration: Int) = apply { vodDuration = duration }
    fun setImageUri(uri: String?) = apply { imageUri = uri }
    fun setUiMode(mode: HudUiMode) = apply { uiMode = mode }
    fun setExtras(extras: Bundle?) = apply { this.extras = extras }
    fun needMinimizeApplicationOnHudStart(minimize: Boolean) = apply { minimizeApplication = minimize }
    fun setEventsListeners(listeners: List<IMediaPlayerEventsListener>) = apply { eventsListeners = listeners }
}
