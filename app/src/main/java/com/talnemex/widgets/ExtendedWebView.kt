/*
 * Wraps one WebView in a FrameLayout, turns on JavaScript, turns off caching and the tap-to-play
 * requirement for media, and passes the WebView's callbacks on to lists of listeners. The chrome
 * client and view client made in the constructor store the latest title and progress. Each event
 * then goes through a notify method to the listeners of its kind. Timeouts and host lookup
 * failures also report offline state to OfflineModeManager before the error listeners run. Callers
 * navigate through setUrl, runScript and goBackIfCan, and can block link loads with one
 * replaceable callback.
 */
package com.talnemex.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.talnemex.app.TvApplication
import com.talnemex.utils.LogTv
import com.talnemex.utils.OfflineModeManager

class ExtendedWebView : FrameLayout {

    private val webView: WebView
    private val onPageFinishedListeners = arrayListOf<OnPageFinishedListener>()
    private val onPageErrorListeners = arrayListOf<OnPageErrorListener>()
    private val onProgressChangedListeners = arrayListOf<OnProgressChangedListener>()
    private val onTitleChangedListeners = arrayListOf<OnTitleChangedListener>()
    /**
     * Only one callback is kept, and setting a new one replaces the old. The default returns
     * false, so the WebView loads every link itself.
     */
    private var shouldOverrideUrlLoadingCallback: (String) -> Boolean = { false }

    /**
     * Remembers which handler is bound to each bridge name, so setJavaScriptInterface can skip
     * binding the same object again.
     */
    private val javaScriptInterfaces = HashMap<String, Any>()

    /**
     * Last title reported by the chrome client; null until the first title arrives.
     */
    var pageTitle: String? = null
        private set
    /**
     * Last progress reported by the chrome client, on WebView's 0 to 100 scale; 0 until the first
     * report.
     */
    var pageProgress: Int = 0
        private set

    /**
     * All setup is in this constructor; the shorter constructors call it with null attrs and style
     * 0.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        webView = WebView(context)
        addView(webView)

        val settings = webView.settings
        settings.javaScriptEnabled = true
        // Every load goes to the network and ignores the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.mediaPlaybackRequiresUserGesture = false
        }
        // The app's encoded user agent replaces the WebView default only when it is non-empty.
        val webUserAgent = TvApplication.getInstance().userAgent.encoded
        if (!TextUtils.isEmpty(webUserAgent))
            settings.userAgentString = webUserAgent

        webView.webChromeClient = createChromeClient()
        webView.webViewClient = createWebViewClient()
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    private fun createChromeClient() = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            pageTitle = title
            notifyTitleChanged(title)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            pageProgress = newProgress
            notifyProgressChanged(newProgress)
        }

        // Console output goes to the debug log with a "C: " prefix; returning true marks the
        // message as handled.
        override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
            LogTv.d(this, "C: " + cm.message())
            return true
        }
    }

    private fun createWebViewClient() = object : WebViewClient() {
        // A null URL never reaches the callback; false is returned, so the WebView loads it.
        // Otherwise the callback decides, and true stops the load.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                shouldOverrideUrlLoadingCallback.invoke(url ?: return false)

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            notifyOnPageFinished(url)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Only timeout and host lookup codes count as lost connectivity; other codes only
            // reach the error listeners.
            when (errorCode) {
                WebViewClient.ERROR_TIMEOUT,
                WebViewClient.ERROR_HOST_LOOKUP -> OfflineModeManager.onOfflineDetected()
            }
            notifyOnPageError(description)
        }
    }

    /**
     * Public, so callers can fire the events too; listeners run in the order they were added.
     */
    fun notifyOnPageFinished(url: String) {
        LogTv.d(this@ExtendedWebView, "page finished:", url)
        onPageFinishedListeners.forEach { it.onPageFinished(url) }
    }

    fun notifyOnPageError(description: String?) {
        LogTv.d(this@ExtendedWebView, "page error:", description)
        // Error listeners get no details; the description is only logged.
        onPageErrorListeners.forEach { it.onPageError() }
    }

    fun notifyTitleChanged(title: String?) {
        LogTv.d(this@ExtendedWebView, "title changed:", title)
        onTitleChangedListeners.forEach { it.onTitleChangedListener(title) }
    }

    fun notifyProgressChanged(progress: Int) {
        LogTv.d(this@ExtendedWebView, "progressView changed:", progress)
        onProgressChangedListeners.forEach { it.onProgressChanged(progress) }
    }

    /**
     * TextUtils.equals treats two nulls as equal. So with no current URL, a null argument returns
     * here and about:blank is not loaded. A URL equal to the current one is not reloaded.
     */
    fun setUrl(url: String?) {
        LogTv.d(this@ExtendedWebView, "set url:", url)
        if (TextUtils.equals(webView.url, url)) {
            return
        }
        if (url == null || url.isEmpty()) {
            webView.loadUrl("about:blank")
        } else {
            webView.loadUrl(url)
        }
    }

    fun runScript(script: String) {
        LogTv.d(this@ExtendedWebView, "runScript:", script)
        // The string goes to loadUrl unchanged, so it runs as script only when it is a javascript:
        // URL.
        webView.loadUrl(script)
    }

    fun setShouldOverrideUrlLoadingCallback(callback: (String) -> Boolean) {
        shouldOverrideUrlLoadingCallback = callback
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    fun setJavaScriptInterface(handler: Any, name: String) {
        val currentValue = javaScriptInterfaces[name]
        // Binds when the name is new or points to a different object; the same object under the
        // same name is ignored.
        if (currentValue == null || currentValue !== handler) {
            javaScriptInterfaces[name] = handler
            webView.addJavascriptInterface(handler, name)
        }
    }

    /**
     * Returns whether a back step was taken, so the caller can handle the back key itself when it
     * was not.
     */
    fun goBackIfCan(): Boolean {
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            false
        }
    }

    /**
     * The lambda is wrapped in a new listener that the caller never receives, so it cannot be
     * removed later; the same holds for the other lambda overloads.
     */
    fun addOnPageFinishedListener(callback: (String) -> Unit) {
        onPageFinishedListeners.add(object : OnPageFinishedListener {
            override fun onPageFinished(url: String) = callback(url)
        })
    }

    /**
     * Duplicates are not checked: a listener added twice fires twice, and each remove call drops
     * one copy.
     */
    fun addOnPageFinishedListener(listener: OnPageFinishedListener) {
        onPageFinishedListeners.add(listener)
    }

    fun removeOnPageFinishedListener(listener: OnPageFinishedListener) {
        onPageFinishedListeners.remove(listener)
    }

    fun addOnProgressChangedListener(callback: (Int) -> Unit) {
        onProgressChangedListeners.add(object : OnProgressChangedListener {
            override fun onProgressChanged(progress: Int) = callback(progress)
        })
    }

    fun addOnProgressChangedListener(listener: OnProgressChangedListener) {
        onProgressChangedListeners.add(listener)
    }

    fun removeOnProgressChangedListener(listener: OnProgressChangedListener) {
        onProgressChangedListeners.remove(listener)
    }

    fun addOnTitleChangedListener(callback: (String?) -> Unit) {
        onTitleChangedListeners.add(object : OnTitleChangedListener {
            override fun onTitleChangedListener(title: String?) = callback(title)
        })
    }

    fun addOnTitleChangedListener(listener: OnTitleChangedListener) {
        onTitleChangedListeners.add(listener)
    }

    fun removeOnTitleChangedListener(listener: OnTitleChangedListener) {
        onTitleChangedListeners.remove(listener)
    }

    fun addOnPageErrorListener(listener: () -> Unit) {
        onPageErrorListeners.add(object : OnPageErrorListener {
            override fun onPageError() = listener()
        })
    }

    fun addOnPageErrorListener(listener: OnPageErrorListener) {
        onPageErrorListeners.add(listener)
    }

    fun removeOnPageErrorListener(listener: OnPageErrorListener) {
        onPageErrorListeners.remove(listener)
    }

    /**
     * Listener interfaces for the four events; each has a lambda overload among the add methods
     * above.
     */
    interface OnPageFinishedListener {
        fun onPageFinished(url: String)
    }

    interface OnProgressChangedListener {
        fun onProgressChanged(progress: Int)
    }

    interface OnTitleChangedListener {
        fun onTitleChangedListener(title: String?)
    }

    interface OnPageErrorListener {
        fun onPageError()
    }
}
