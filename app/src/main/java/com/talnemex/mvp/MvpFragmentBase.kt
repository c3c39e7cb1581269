/*
 * Each time the fragment builds its view, it reuses or creates its presenter and makes a new view
 * object around the layout it inflates. It hands that view to MvpLifecycle, and onDestroyView lets
 * the view go while the presenter lives on.
 */
package com.talnemex.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.inflater.RootViewInflater

/**
 * A fragment with a presenter ([createMvpPresenter], kept while the fragment lives) and a view
 * ([createMvpView], made with each of the fragment's views from the layout it inflates).
 */
abstract class MvpFragmentBase<P : MvpPresenter<in V>, V : Any> : Fragment() {
    private var mvp: MvpLifecycle<P, V>? = null

    val mvpPresenter: P?
        get() = mvp?.presenter

    abstract fun createMvpPresenter(): P

    abstract fun createMvpView(inflater: RootViewInflater, activity: FragmentActivity): V

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var root: View? = null
        // The fragment's view lifecycle drives attaching, while the fragment's own view-model
        // store keeps the presenter across recreated views.
        val lifecycle = MvpLifecycle.withLifecycle(this, viewLifecycleOwner, this, MVP_KEY) {
            createMvpPresenter()
        }
        val view = createMvpView(object : RootViewInflater {
            override fun inflateRootView(layout: Int): View = inflater.inflate(layout, container, false).also { root = it }
        }, requireActivity())
        lifecycle.onViewCreated(view)
        mvp = lifecycle
        // This is null if createMvpView never inflated a layout.
        return root
    }

    override fun onDestroyView() {
        // Detaches the view and stops observing before the fragment's views are torn down.
        mvp?.onViewDestroyed()
        mvp = null
        super.onDestroyView()
    }

    private companion object {
        const val MVP_KEY = "mvp"
    }
}
