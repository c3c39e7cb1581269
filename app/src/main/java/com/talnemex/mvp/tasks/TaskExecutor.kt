package com.talnemex.mvp.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/**
 * Runs coroutines on the main thread while a presenter's view is attached: they are cancelled
 * when it detaches, and a block given while no view is attached starts when one attaches. A
 * block with a key replaces the running or waiting block of the same key.
 */
class TaskExecutor {
    private var scope: CoroutineScope? = null
    private val running = HashMap<Any, Job>()
    private val waiting = LinkedHashMap<Any, suspend CoroutineScope.() -> Unit>()

    fun executeWhileViewAttached(key: Any? = null, block: suspend CoroutineScope.() -> Unit) {
        val taskKey = key ?: Any()
        cancel(taskKey)
        val current = scope
        if (current == null) {
            waiting[taskKey] = block
        } else {
            running[taskKey] = current.launch(block = block)
        }
    }

    /** Runs [task] while the view is attached: it is unsubscribed when the view detaches. */
    fun executeWhileViewAttached(task: Task) = executeWhileViewAttached {
        val subscription = task.start()
        try {
            awaitCancellation()
        } finally {
            subscription.unsubscribe()
        }
    }

    fun cancel(key: Any) {
        running.remove(key)?.cancel()
        waiting.remove(key)
    }

    internal fun onViewAttached() {
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        val started = waiting.toList()
        waiting.clear()
        started.forEach { (key, block) -> executeWhileViewAttached(key, block) }
    }

    internal fun onViewDetached() {
        scope?.cancel()
        scope = null
        running.clear()
    }
}
