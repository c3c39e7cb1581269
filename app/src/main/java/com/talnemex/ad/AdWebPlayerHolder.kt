/*
 * Maps each ad player state onto a web view: an Active state shows the view and loads one player
 * address built from its parameters, and any other state hides the view and loads a blank page.
 * update must get every new state, and onResume and onPause pass the screen's lifecycle on to the
 * web view. The bridge's calls read the state last passed to update.
 */
package com.talnemex.ad

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.v3.navigation.Router

/**
 * Shows the web ad player (the page at [AdPlayerState.Active.playerUrl], given the VAST and how
 * to play it) while ads are due; the page reports its progress through the "AdPlayer" bridge:
 * sequenceStarted, chunkStarted, chunkFinished, sequenceFinished.
 */
@SuppressLint("SetJavaScriptEnabled")
class AdWebPlayerHolder(
    router: Router,
    private val webView: WebView,
    private val loadingIndicator: View,
    private val controlsAlwaysVisible: Boolean
) {
    /**
     * The last Active state, or null. The bridge reads it, so after a non-Active update the page's
     * late calls reach no callback.
     */
    private var state: AdPlayerState.Active? = null
    /**
     * Starts null, so the first update always loads a page. After that, a state that changes only
     * its callbacks or isLoadingState gives the same address and does not reload the player.
     */
    private var loadedUrl: String? = null

    init {
        webView.settings.javaScriptEnabled = true
        // Registered before any page is loaded, because the web view injects the object on the
        // next load.
        webView.addJavascriptInterface(Bridge(), "AdPlayer")
        webView.setVisible(false)
        loadingIndicator.setVisible(false)
    }

    fun onResume() = webView.onResume()

    fun onPause() = webView.onPause()

    fun update(adState: AdPlayerState) {
        val active = adState as? AdPlayerState.Active
        state = active
        webView.setVisible(active != null)
        loadingIndicator.setVisible(active?.isLoadingState == true)
        // Adds seven query parameters to playerUrl, percent-encoded by Uri.Builder. controls is
        // true when either the holder or the state asks for it.
        val url = active?.let {
            Uri.parse(it.playerUrl).buildUpon()
                .appendQueryParameter("vast", it.adParams.url)
                .appendQueryParameter("preroll_count", it.adParams.preRollCount.toString())
                .appendQueryParameter("timeout", it.adParams.timeoutSec.toString())
                .appendQueryParameter("local_cdn", it.adParams.useLocalCdnForVpaid.toString())
                .appendQueryParameter("ignore_skip", it.adParams.ignoreSkip.toString())
                .appendQueryParameter("disable_vpaid", it.adParams.disableVPAID.toString())
                .appendQueryParameter("controls", (controlsAlwaysVisible || it.isControlsVisible).toString())
                .build().toString()
        } ?: BLANK
        if (url != loadedUrl) {
            loadedUrl = url
            webView.loadUrl(url)
        }
    }

    private inner class Bridge {
        /**
         * The page calls these on the web view's JavaScript thread. Each call is posted to the UI
         * thread, and the state is read there.
         */
        @JavascriptInterface
        fun sequenceStarted() = ThreadUtils.runOnUiThread { state?.onAdSequenceStarted?.invoke() }

        @JavascriptInterface
        fun sequenceFinished() = ThreadUtils.runOnUiThread { state?.onAdSequenceFinished?.invoke() }

        @JavascriptInterface
        fun chunkStarted() = ThreadUtils.runOnUiThread { state?.onAdChunkStarted?.invoke() }

        @JavascriptInterface
        fun chunkFinished() = ThreadUtils.runOnUiThread { state?.onAdChunkFinished?.invoke() }
    }

    companion object {
        private const val BLANK = "about:blank"
    }
}
