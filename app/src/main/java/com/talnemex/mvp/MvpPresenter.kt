package com.talnemex.mvp

import android.content.res.Resources
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.TaskExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import rx.Subscription

/**
 * A screen's logic. It outlives its views (a screen's rotation makes a new view): [MvpLifecycle]
 * attaches each view and detaches it, and destroys the presenter when the screen ends. Work can be
 * tied to the attached view ([runWhileViewAttached]) or to the presenter's life
 * ([runWhilePresenterAlive]).
 */
abstract class MvpPresenter<V : Any> {
    var view: V? = null
        private set

    val resources: Resources
        get() = ApplicationBase.instance.resources

    /** Runs coroutines while the view is attached. */
    val taskExecutor = TaskExecutor()

    private val presenterScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val presenterJobs = HashMap<Any, Job>()
    private val viewTasks = mutableListOf<Subscription>()
    private val viewReadyActions = mutableListOf<() -> Unit>()
    private val children = mutableListOf<ChildBinding<V, *>>()
    private val viewAttached = ConflatedBroadcastChannel(false)

    private class ChildBinding<V : Any, CV : Any>(val child: MvpPresenter<CV>, val viewOf: V.() -> CV) {
        fun attachTo(view: V) = child.attachView(view.viewOf())
    }

    open fun onViewAttached() {}

    open fun onViewDetached() {}

    fun attachView(view: V) {
        this.view = view
        @Suppress("UNCHECKED_CAST")
        (view as? MvpView<Any>)?.attachPresenter(this)
        taskExecutor.onViewAttached()
        onViewAttached()
        children.forEach { it.attachTo(view) }
        val ready = viewReadyActions.toList()
        viewReadyActions.clear()
        ready.forEach { it() }
        viewAttached.offer(true)
    }

    fun detachView() {
        viewAttached.offer(false)
        children.forEach { it.child.detachView() }
        onViewDetached()
        viewTasks.forEach { it.unsubscribe() }
        viewTasks.clear()
        taskExecutor.onViewDetached()
        (view as? MvpView<*>)?.detachPresenter()
        view = null
    }

    /** Ends the presenter's work, its children's too. */
    fun destroy() {
        if (view != null) detachView()
        children.forEach { it.child.destroy() }
        presenterScope.cancel()
        viewAttached.close()
    }

    /** Runs [action] on the view, if one is attached. */
    fun withView(action: V.() -> Unit) {
        view?.action()
    }

    /** Runs [action] now if a view is attached, else when one attaches. */
    fun doWhenViewReady(action: () -> Unit) {
        if (view != null) action() else viewReadyActions += action
    }

    /** Starts [task]; it stops when the view detaches. Without a view, it does not start. */
    fun runWhileViewAttached(task: Task) {
        if (view != null) viewTasks += task.start()
    }

    /** Runs [block] while the view is attached (see [TaskExecutor]). */
    fun runWhileViewAttached(key: Any? = null, block: suspend CoroutineScope.() -> Unit) =
        taskExecutor.executeWhileViewAttached(key, block)

    /** Runs [block] until the presenter is destroyed; a block with a key replaces the one of the same key. */
    fun runWhilePresenterAlive(key: Any? = null, block: suspend CoroutineScope.() -> Unit) {
        val job = presenterScope.launch(block = block)
        if (key != null) presenterJobs.put(key, job)?.cancel()
    }

    /** Starts [task]; it stops when the presenter is destroyed. */
    fun runWhilePresenterAlive(task: Task) {
        val subscription = task.start()
        presenterScope.launch {
            try {
                awaitCancellation()
            } finally {
                subscription.unsubscribe()
            }
        }
    }

    /** Whether a view is attached, now and at each change. */
    fun isViewAttachedChannel(): ReceiveChannel<Boolean> = viewAttached.openSubscription()

    /** Makes [child] a part of this presenter: its view is [childView] of this one's, attached with it. */
    fun <CP : MvpPresenter<CV>, CV : Any> bindChildTo(child: CP, childView: V.() -> CV): CP {
        val binding = ChildBinding(child, childView)
        children += binding
        view?.let { binding.attachTo(it) }
        return child
    }
}
