/*
 * Describes which form the player options list takes: an icon grid, a selectable list, or a
 * quality list.
 */
package com.talnemex.smartphone.screens.player.items

sealed class PlayerOptionsListState {
    data class GridState(val options: List<Option.WithIcon>) : PlayerOptionsListState()
    data class SelectableState(val options: List<Option.WithCheckedButton>) : PlayerOptionsListState()
    /**
     * The active and auto options are held apart from the qualities, and either may be null.
     */
    data class QualityOptionsList(
        val qualities: List<Option.WithCheckedButton>,
        val activeOption: Option.WithCheckedButton?,
        val autoOption: Option.WithCheckedButton?
    ) : PlayerOptionsListState()
}
