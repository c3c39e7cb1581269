/*
 * Fragment shown in place of the main page, with no toolbar, title or back button of its own. Its
 * only action is the button, which asks the page manager to load and show the main page. On each
 * resume it reports itself to the hosting activity when that activity is a PageContainerActivity.
 */
package com.talnemex.smartphone.screens.noInternet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.talnemex.activity.PageContainerActivity
import com.talnemex.app.Page
import com.talnemex.fragment.IPageFragment
import com.talnemex.pagemanager.PageManager
import com.talnemex.smartphone.R

/** Shown when the main page can't be loaded: says so, and its button loads the main page again. */
class NoInternetFragment : Fragment(), IPageFragment {
    /**
     * attachToRoot is false, since the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.page_no_internet, container, false).apply {
            findViewById<View>(R.id.positiveButton).setOnClickListener {
                // No arguments are passed with the page request.
                PageManager.getInstance().showPage(Page.LOAD_AND_SHOW_MAIN, null)
            }
        }

    override fun onResume() {
        super.onResume()
        (activity as? PageContainerActivity)?.onPageResumed(this)
    }

    /**
     * Returning null for the toolbar, back button and title leaves the container nothing of this
     * page's to show.
     */
    override fun getToolbar(): Toolbar? = null

    override fun isBackButtonVisible(): Boolean = false

    override fun getTitle(): String? = null
}
