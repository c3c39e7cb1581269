/*
 * Builds the drawer in code: a vertical list whose first child is an empty container for the
 * server's pages, followed by three fixed entries. The server's pages arrive from
 * ApiDefinedPagesCache and fill that container. The container reference is dropped with the view,
 * so a late result is ignored. Each entry runs its action and then closes the drawer when the
 * activity is a BaseToolbarActivity.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.talnemex.activity.BaseToolbarActivity
import com.talnemex.app.Page
import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.mvp.tasks.toTask
import com.talnemex.pagemanager.PageManager
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl
import rx.Subscription

/**
 * The main screen's drawer: the pages the server defines, then the app's own (settings, feedback,
 * about). Choosing one opens it and closes the drawer.
 */
class MainMenuFragment : Fragment() {
    private var pagesList: LinearLayout? = null
    private var loading: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val pages = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The container is added first so the server's pages sit above the fixed entries, even
        // though they arrive later.
        list.addView(pages)
        list.addView(item(R.string.settings) { PageManager.getInstance().showPage(Page.SETUP, null) })
        list.addView(item(R.string.page_feedback) { PageManager.getInstance().showPage(Page.FEEDBACK, null) })
        list.addView(item(R.string.page_about) { PageManager.getInstance().showPage(Page.ABOUT, null) })
        pagesList = pages
        loading = ApiDefinedPagesCache.get().toTask { showPages(it) }.start()
        return ScrollView(context).apply {
            setBackgroundColor(resources.getColor(R.color.menu_background, null))
            addView(list)
        }
    }

    override fun onDestroyView() {
        // Stops the page load so that it cannot call showPages after the view is gone.
        loading?.unsubscribe()
        pagesList = null
        super.onDestroyView()
    }

    /** The drawer closed: nothing of the menu stays open. */
    fun onDrawerClosed() {
        view?.scrollTo(0, 0)
    }

    private fun showPages(pages: List<PageItem>) {
        val list = pagesList ?: return
        // Clearing first keeps a repeated result from adding its entries twice.
        list.removeAllViews()
        // A page with no name is listed by its id.
        pages.forEach { page -> list.addView(item(page.name ?: page.id) { RouterImpl(requireActivity()).showPage(page) }) }
    }

    private fun item(@StringRes title: Int, open: () -> Unit) = item(getString(title), open)

    private fun item(title: String, open: () -> Unit) = TextView(requireContext()).apply {
        text = title
        // These values are raw pixels, not density-independent units.
        setPadding(48, 32, 48, 32)
        setOnClickListener {
            open()
            (activity as? BaseToolbarActivity)?.hideDrawer()
        }
    }
}
