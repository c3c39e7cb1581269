package com.talnemex.smartphone.screens.player.holders

import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.items.Option

/**
 * Configure adapter to create [OptionWithCheckedButtonViewHolder] for the [Option.WithCheckedButton]
 */
val QualityBottomBarAdapterConfig: DiffAdapterFactory.Builder<Unit>.() -> Unit = {
    register<Option.WithCheckedButton, OptionWithCheckedButtonViewHolder>(
        R.layout.item_option_checked_button,
        viewHolderFactory = QualityOptionHolderFactory
    )
}
