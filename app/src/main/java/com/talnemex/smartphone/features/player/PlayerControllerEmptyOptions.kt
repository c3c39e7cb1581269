/*
 * Singleton supplier of options with icons that always returns an empty list when invoked.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.smartphone.screens.player.items.Option

/**
 * Empty functions object
 */
internal object PlayerControllerEmptyOptions : () -> List<Option.WithIcon> {
    override fun invoke(): List<Option.WithIcon> = emptyList()
}
