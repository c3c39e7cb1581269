package com.talnemex.smartphone.screens.productDetails.description

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.mvp.MvpLifecycle

/** Lets the screen's view go from its presenter when [owner] is destroyed, once. */
class BindMvpObserver(private val owner: LifecycleOwner, private val mvp: MvpLifecycle<*, *>) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            mvp.onViewDestroyed()
            owner.lifecycle.removeObserver(this)
        }
    }
}
