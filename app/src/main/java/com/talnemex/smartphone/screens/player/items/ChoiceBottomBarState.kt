/*
 * Lists bottom-bar choices, each pairing an optional icon and text with a click action.
 */
package com.talnemex.smartphone.screens.player.items

import com.talnemex.difflist.WithId

class ChoiceBottomBarState(
    val options: List<Option>
) {
    data class Option(
        val iconRes: Int?,
        val text: String,
        val onClick: () -> Unit
    ) : WithId {
        /**
         * The text serves as the id, so options with equal text share one id.
         */
        override val id = text
    }
}
