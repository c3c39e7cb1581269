package com.talnemex.mvp

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Joins the activity's presenter (made by [mvpPresenterDi] once, kept across re-creations) and
 * the view [mvpViewDi] until the activity is destroyed.
 */
fun <P : MvpPresenter<V>, V : Any> FragmentActivity.bindMvp(mvpViewDi: V, mvpPresenterDi: () -> P): MvpLifecycle<P, V> {
    val mvp = MvpLifecycle.withActivityLifecycle(this, "presenterKey", mvpPresenterDi)
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                lifecycle.removeObserver(this)
                mvp.onViewDestroyed()
            }
        }
    })
    mvp.onViewCreated(mvpViewDi)
    return mvp
}
