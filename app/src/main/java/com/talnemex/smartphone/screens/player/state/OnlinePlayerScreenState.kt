/*
 * Groups the online player screen's content availability, screen status, navigation button mode,
 * controller state and related content into one data class value that copy can update.
 */
package com.talnemex.smartphone.screens.player.state

import com.talnemex.smartphone.features.related.RelatedContentState
import com.talnemex.smartphone.screens.player.items.ContentWithAvailabilityState

data class OnlinePlayerScreenState(
    val contentWithAvailabilityState: ContentWithAvailabilityState,
    val screenStatus: ScreenStatus,
    val navigationButtonMode: NavigationButtonMode,
    val controllerState: PlayerControllerState,
    val relatedContent: RelatedContentState
)
