package com.talnemex.smartphone.screens.player.holders

import android.view.View

/**
 * Creates an [OptionWithCheckedButtonViewHolder] for the [Option.WithCheckedButton]
 */
internal val QualityOptionHolderFactory: (Unit, View) -> OptionWithCheckedButtonViewHolder =
    { _, view -> OptionWithCheckedButtonViewHolder(view, QualityOptionNoOpClick) }
