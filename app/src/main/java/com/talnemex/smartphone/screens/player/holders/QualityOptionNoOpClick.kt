package com.talnemex.smartphone.screens.player.holders

// No extra action is taken when a quality option is clicked
internal val QualityOptionNoOpClick = {}
