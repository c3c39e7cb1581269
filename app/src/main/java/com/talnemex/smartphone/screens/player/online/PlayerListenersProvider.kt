/*
 * Function value that builds the media player event listeners for a stream and its playable
 * content by delegating to SmartphoneListenersCreator.createListeners.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.utils.SmartphoneListenersCreator
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem

val playerListenersProvider: (StreamItem, PlayableContent) -> List<IMediaPlayerEventsListener> =
    SmartphoneListenersCreator::createListeners
