package com.talnemex.v3.view

import android.view.View
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.v3.contract.Feedback
import com.talnemex.widgets.ExtendedWebView

/**
 * The feedback form in a web view: the progress view shows while a page loads, the no-internet
 * view when it fails, and the page's title goes to [setTitle].
 */
class FeedbackView(
    private val webView: ExtendedWebView,
    private val progressView: View,
    private val noInternetView: View,
    setTitle: (String) -> Unit
) : Feedback.View {
    private var failed = false

    init {
        webView.addOnProgressChangedListener { progress -> progressView.setVisible(progress < 100) }
        webView.addOnPageErrorListener { failed = true }
        webView.addOnPageFinishedListener { _ ->
            progressView.setVisible(false)
            noInternetView.setVisible(failed)
            webView.setVisible(!failed)
        }
        webView.addOnTitleChangedListener { title -> title?.let(setTitle) }
    }

    override fun showPage(url: String) {
        failed = false
        progressView.setVisible(true)
        noInternetView.setVisible(false)
        webView.setUrl(url)
    }
}
