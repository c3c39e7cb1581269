package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** Actions offered in a bottom sheet, each with an icon and a title. */
data class ActionsBottomBarState(val actions: List<Action>) {
    data class Action(val iconRes: Int?, val title: String, val onClick: () -> Unit) : WithId {
        override val id: String
            get() = title
    }
}
