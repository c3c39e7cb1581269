package com.talnemex.v3.viewholders

import android.view.View
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.holders.ActionsBottomBarHolder

/** [ActionsBottomBarHolder] in a sheet of [dialogsHolder], which a chosen action closes. */
class ActionsBottomBarViewHolder(view: View, dialogsHolder: ScreenDialogsHolder) :
    ActionsBottomBarHolder(view, dialogsHolder::hide)
