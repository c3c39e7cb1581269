/*
 * Inflates the about layout once and fills it when its presenter calls: the version goes into the
 * subtitle, and each document link goes into its own text view. A text view with no URL is hidden.
 * The toolbar's back arrow finishes the hosting activity.
 */
package com.talnemex.smartphone.screens.about

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.talnemex.externallink.UrlContentHelper
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import javax.inject.Inject

/** The about screen: the app's name and version, and the links to its user agreement and privacy policy. */
class AboutScreenView @Inject constructor(
    private val activity: FragmentActivity,
    inflater: RootViewInflater
) : MvpView<AboutScreenPresenter>() {
    private val root = inflater.inflateRootView(R.layout.screen_about)

    init {
        root.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.page_about)
            // Back closes the whole activity, not just a fragment.
            setNavigationOnClickListener { activity.finish() }
        }
    }

    fun showVersion(version: String) {
        root.findViewById<TextView>(R.id.subtitle).text = version
    }

    /**
     * Calling this again replaces each view's click listener, so only the latest URLs open.
     */
    fun showLinks(userAgreement: String?, privacyPolicy: String?) {
        link(R.id.userAgreement, userAgreement)
        link(R.id.privacyPolicy, privacyPolicy)
    }

    /**
     * A null or empty URL hides the row. The click listener still checks for null before it opens
     * anything.
     */
    private fun link(viewId: Int, url: String?) {
        root.findViewById<TextView>(viewId).apply {
            setVisible(!url.isNullOrEmpty())
            setOnClickListener { url?.let { UrlContentHelper.tryLaunchExternalActivity(activity, it) } }
        }
    }
}
