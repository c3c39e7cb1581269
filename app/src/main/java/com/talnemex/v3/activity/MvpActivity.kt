package com.talnemex.v3.activity

import android.os.Bundle
import com.talnemex.activity.BaseToolbarActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter

/**
 * A toolbar screen with a presenter ([createMvpPresenter], kept across re-creations) and a view
 * ([createMvpView], made in onCreate, which sets the layout).
 */
abstract class MvpActivity<P : MvpPresenter<V>, V : Any> : BaseToolbarActivity() {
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
