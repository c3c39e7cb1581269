package com.talnemex.activity

import android.os.Bundle
import com.talnemex.mvp.CustomMvpLifecycleOwner
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter

/**
 * A page host with a presenter ([createMvpPresenter], kept across re-creations) and a view
 * ([createMvpView], made in onCreate, which sets the layout). The presenter may stay attached
 * while the screen is paused ([needKeepMvpActiveOnPause]).
 */
abstract class MvpPageContainerActivity<P : MvpPresenter<in V>, V : Any> : PageContainerActivity(), CustomMvpLifecycleOwner {
    private lateinit var mvp: MvpLifecycle<P, V>

    val mvpPresenter: P?
        get() = mvp.presenter

    val mvpView: V?
        get() = mvp.view

    abstract fun createMvpPresenter(): P

    abstract fun createMvpView(): V

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvp = MvpLifecycle.withActivityLifecycle(this, MVP_KEY) { createMvpPresenter() }
        mvp.onViewCreated(createMvpView())
    }

    override fun onDestroy() {
        mvp.onViewDestroyed()
        super.onDestroy()
    }

    fun doWhenPresenterReady(action: P.() -> Unit) = mvp.doWhenPresenterReady(action)

    private companion object {
        const val MVP_KEY = "mvp"
    }
}
