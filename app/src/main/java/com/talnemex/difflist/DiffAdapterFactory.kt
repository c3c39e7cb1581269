package com.talnemex.difflist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/** Makes [DiffAdapter]s: each item type with the layout of its rows and how to make a row. */
object DiffAdapterFactory {

    /** One item type: its class, its row's layout and the row's maker. */
    class ViewType<T : Any>(val type: Class<T>, @LayoutRes private val layout: Int, private val create: (View) -> TypedViewHolder<T>) {
        fun create(parent: ViewGroup): TypedViewHolder<T> =
            create(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    /** The item types of an adapter; a row maker may take the builder's [params]. */
    class Builder<P>(private val params: P) {
        @PublishedApi
        internal val types = mutableListOf<ViewType<*>>()

        /** Rows of [T] (the type the row shows) from [layout], made by [factory]. */
        inline fun <reified T : Any> register(@LayoutRes layout: Int, noinline factory: (View) -> TypedViewHolder<T>) {
            types += ViewType(T::class.java, layout, factory)
        }

        /** Rows of [T] from [layout], made by [viewHolderFactory] with the builder's params. */
        inline fun <reified T : Any, VH : TypedViewHolder<T>> register(
            @LayoutRes layout: Int,
            noinline viewHolderFactory: (P, View) -> VH
        ) = register<T>(layout) { view: View -> viewHolderFactory(params(), view) }

        @PublishedApi
        internal fun params(): P = params

        fun build(): DiffAdapter = DiffAdapter(types.toList())
    }
}

/** Rows of [T] from [layout], made by [create] as view holders of type [VH]. */
@JvmName("registerViewHolder")
inline fun <reified T : Any, VH : TypedViewHolder<T>> DiffAdapterFactory.Builder<Unit>.register(
    @LayoutRes layout: Int,
    noinline create: (View) -> VH
) = register<T>(layout) { view: View -> create(view) }
