/*
 * Hosts the feedback screen as an MVP pair: createMvpView inflates the layout and hands its web,
 * progress and no-internet views to a FeedbackView, along with a lambda that writes the action bar
 * title, and FeedbackPresenter is supplied as the presenter.
 */
package com.talnemex.activity

import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.R
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.contract.Feedback
import com.talnemex.v3.presenter.FeedbackPresenter
import com.talnemex.v3.view.FeedbackView
import com.talnemex.widgets.ExtendedWebView

open class FeedbackActivity : MvpActivity<MvpPresenter<Feedback.View>, Feedback.View>() {
    override fun createMvpView(): Feedback.View {
        setContentView(R.layout.activity_feedback)
        return FeedbackView(
            webView = findViewById(R.id.webView),
            progressView = findViewById(R.id.progress),
            noInternetView = findViewById(R.id.noInternetView),
            setTitle = { supportActionBar?.title = it }
        )
    }

    override fun onBackPressed() {
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        // Back first walks the web view's own history, and the activity handles back only when
        // goBackIfCan does not return true, which includes a missing view.
        if (webView?.goBackIfCan() != true) {
            super.onBackPressed()
        }
    }

    override fun createMvpPresenter(): MvpPresenter<Feedback.View> = FeedbackPresenter()
}
