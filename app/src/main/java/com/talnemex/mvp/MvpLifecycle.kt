package com.talnemex.mvp

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Joins a screen's presenter and its views. The presenter is kept (under a key) while the screen
 * lives, across its re-creations, and destroyed when it ends; the view the screen creates
 * ([onViewCreated]) is attached while the screen is resumed — while it is started, if it keeps its
 * presenter active on pause ([CustomMvpLifecycleOwner]) — and let go when destroyed
 * ([onViewDestroyed]).
 */
class MvpLifecycle<P : MvpPresenter<in V>, V : Any> private constructor(
    val presenter: P?,
    private val owner: LifecycleOwner,
    private val keepActiveOnPause: () -> Boolean
) {
    var view: V? = null
        private set
    private var attached = false

    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> attach()
            Lifecycle.Event.ON_PAUSE -> if (!keepActiveOnPause()) detach()
            Lifecycle.Event.ON_STOP -> detach()
            else -> {}
        }
    }

    init {
        owner.lifecycle.addObserver(observer)
    }

    fun onViewCreated(view: V) {
        this.view = view
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) attach()
    }

    fun onViewDestroyed() {
        detach()
        view = null
        owner.lifecycle.removeObserver(observer)
    }

    /** Runs [action] on the presenter, now (it exists as soon as the screen is created). */
    fun doWhenPresenterReady(action: P.() -> Unit) {
        presenter?.action()
    }

    private fun attach() {
        val currentView = view ?: return
        if (!attached) {
            attached = true
            presenter?.attachView(currentView)
        }
    }

    private fun detach() {
        if (attached) {
            attached = false
            presenter?.detachView()
        }
    }

    /** Keeps a presenter in the screen's view-model store. */
    class PresenterHolder : ViewModel() {
        var presenter: MvpPresenter<*>? = null

        override fun onCleared() {
            presenter?.destroy()
        }
    }

    companion object {
        /**
         * The presenter of [activity] kept under [key], made by [createPresenter] the first time.
         */
        @JvmStatic
        fun <P : MvpPresenter<in V>, V : Any> withActivityLifecycle(
            activity: FragmentActivity,
            key: String,
            createPresenter: () -> P
        ): MvpLifecycle<P, V> = withLifecycle(activity, activity, activity, key, createPresenter)

        internal fun <P : MvpPresenter<in V>, V : Any> withLifecycle(
            screen: Any,
            owner: LifecycleOwner,
            store: ViewModelStoreOwner,
            key: String,
            createPresenter: () -> P
        ): MvpLifecycle<P, V> {
            val holder = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(key, PresenterHolder::class.java)
            @Suppress("UNCHECKED_CAST")
            val presenter = (holder.presenter ?: createPresenter().also { holder.presenter = it }) as P
            return MvpLifecycle(presenter, owner) {
                (screen as? CustomMvpLifecycleOwner)?.needKeepMvpActiveOnPause() == true
            }
        }
    }
}
