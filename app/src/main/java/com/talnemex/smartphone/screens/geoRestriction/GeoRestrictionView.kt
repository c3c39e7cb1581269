/*
 * Sets its layout once, then fills it from each State that the presenter renders: the title, the
 * subtitle and four buttons, each visible only when its action is given. The four action methods
 * at the end open sign-in, the feedback page, an external link and the downloads page.
 */
package com.talnemex.smartphone.screens.geoRestriction

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.talnemex.app.Page
import com.talnemex.externallink.UrlContentHelper
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.pagemanager.PageManager
import com.talnemex.smartphone.R
import com.talnemex.utils.PageUtil

/** The geo-restriction screen: its message and a button for each action that is available. */
class GeoRestrictionView(private val activity: Activity) : MvpView<GeoRestrictionPresenter>() {

    /** An action that is not available is null, and its button is hidden. */
    class State(
        val title: String,
        val subtitle: String,
        val signInAction: (() -> Unit)?,
        val reportProblemAction: (() -> Unit)?,
        val launchInternationalVersionAction: (() -> Unit)?,
        val goToDownloadsAction: (() -> Unit)?
    )

    init {
        activity.setContentView(R.layout.screen_geo_restriction)
    }

    fun renderState(state: State) {
        // Views are looked up on each render, so the layout must contain all of them; !! throws on
        // a missing one.
        activity.findViewById<TextView>(R.id.title)!!.text = state.title
        activity.findViewById<TextView>(R.id.subtitle)!!.text = state.subtitle
        bind(R.id.signInButton, state.signInAction)
        bind(R.id.reportProblemButton, state.reportProblemAction)
        bind(R.id.internationalVersionButton, state.launchInternationalVersionAction)
        bind(R.id.downloadsButton, state.goToDownloadsAction)
    }

    private fun bind(buttonId: Int, action: (() -> Unit)?) {
        activity.findViewById<Button>(buttonId)!!.apply {
            setVisible(action != null)
            // The listener is replaced on every render. A hidden button with a null action does
            // nothing.
            setOnClickListener { action?.invoke() }
        }
    }

    fun signInFlowAction() = PageUtil.showSignIn()

    fun reportProblemAction() = PageManager.getInstance().showPage(Page.FEEDBACK, null)

    fun launchInternationalVersionAction(link: String) {
        // The helper opens the link outside the app.
        UrlContentHelper.tryLaunchExternalActivity(activity, link)
    }

    fun goToDownloadsAction() = PageManager.getInstance().showPage(Page.DOWNLOADS, null)
}
