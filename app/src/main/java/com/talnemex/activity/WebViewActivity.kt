package com.talnemex.activity

import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.Feedback

/**
 * The web-view page (Page.WEB_VIEW, which the manifest declares as this screen's intent action):
 * the page at the address that it is given ([EXTRA_URL]), shown as the feedback screen shows its
 * form.
 */
class WebViewActivity : FeedbackActivity() {
    override fun createMvpPresenter(): MvpPresenter<Feedback.View> = Presenter(intent.getStringExtra(EXTRA_URL).orEmpty())

    /** Loads the page's address. */
    private class Presenter(private val url: String) : MvpPresenter<Feedback.View>() {
        override fun onViewAttached() {
            super.onViewAttached()
            withView { showPage(url) }
        }
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
