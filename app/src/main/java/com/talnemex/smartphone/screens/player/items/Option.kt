/*
 * Defines two kinds of player menu option, a checked-button one and an icon one, both keyed by
 * title through WithId.
 */
package com.talnemex.smartphone.screens.player.items

import androidx.annotation.DrawableRes
import com.talnemex.difflist.WithId

sealed class Option : WithId {
    // Read lazily: subclass properties are not yet set while the base class initializes
    override val id: String
        get() = title
    /**
     * Because the title is also the id, two options with the same title share one id.
     */
    abstract val title: String
    abstract val onClick: () -> Unit

    data class WithCheckedButton(
        override val title: String,
        override val onClick: () -> Unit,
        val isSelected: Boolean
    ) : Option()

    data class WithIcon(
        override val title: String,
        val subtitle: String? = null,
        override val onClick: () -> Unit,
        @DrawableRes val icon: Int? = null
    ) : Option()
}
