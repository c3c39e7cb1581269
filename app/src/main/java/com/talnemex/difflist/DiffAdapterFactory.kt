package com.talnemex.difflist

import android.view.View
import androidx.annotation.LayoutRes

/** Builds [DiffAdapter]s: each item class is shown with its layout and view holder. */
object DiffAdapterFactory {
    class Registration<P>(val itemClass: Class<*>, @LayoutRes val layout: Int, val create: (P, View) -> TypedViewHolder<*>)

    class Builder<P>(val params: P) {
        val registrations = mutableListOf<Registration<P>>()

        inline fun <reified T : Any, VH : TypedViewHolder<T>> register(
            @LayoutRes layout: Int,
            noinline viewHolderFactory: (P, View) -> VH
        ) {
            registrations += Registration(T::class.java, layout, viewHolderFactory)
        }

        @JvmName("registerWithView")
        inline fun <reified T : Any, VH : TypedViewHolder<T>> register(@LayoutRes layout: Int, noinline create: (View) -> VH) {
            registrations += Registration(T::class.java, layout) { _, view -> create(view) }
        }
    }
}

/** Registers rows of [T] given only their item type; a member register is preferred where it applies. */
inline fun <reified T : Any> DiffAdapterFactory.Builder<Unit>.register(@LayoutRes layout: Int, noinline create: (View) -> TypedViewHolder<T>) {
    registrations += DiffAdapterFactory.Registration(T::class.java, layout) { _, view -> create(view) }
}
