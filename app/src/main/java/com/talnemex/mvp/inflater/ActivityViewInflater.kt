package com.talnemex.mvp.inflater

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** The activity's content view, set from the layout. */
class ActivityViewInflater(private val activity: Activity) : RootViewInflater {
    override fun inflateRootView(layout: Int): View {
        activity.setContentView(layout)
        return activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    }
}
