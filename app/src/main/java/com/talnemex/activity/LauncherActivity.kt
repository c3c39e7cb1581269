/*
 * Chooses which page to open at start, opens it and then finishes. onCreate broadcasts
 * LAUNCHER_START_ACTION and subscribes to observeAvailable. When the app is a home launcher,
 * observeAvailable can return a page without any checks. Otherwise it asks launchAllowed and, on a
 * first launch, the cached availability result, then maps that answer to a page through
 * getPageWithArgsToStart. On success PageManager shows the page unless its name is empty, and the
 * activity finishes on the UI thread; the subscription is dropped in onDestroy.
 */
package com.talnemex.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.talnemex.api.Api
import com.talnemex.app.Page
import com.talnemex.externallink.UrlContentHelper
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.kotlin.extensions.utils.bundleOf
import com.talnemex.lib.R
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.pagemanager.PageManager
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.FeaturesHelper
import com.talnemex.utils.FtuInteractor
import com.talnemex.utils.Log
import com.talnemex.utils.Messenger
import com.talnemex.utils.RxSingleCache
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.v3.interactors.pages.GetMainPageInteractor
import rx.Single
import rx.Subscription

open class LauncherActivity : AppCompatActivity() {

    companion object {
        /**
         * Runs once when the companion is loaded, so vector resources are enabled before any
         * instance is created.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        const val LAUNCHER_START_ACTION = "launcher_start_action"

        /**
         * When available, returns NEW_FEATURES if there are new features and that page exists.
         * Otherwise it returns the main page item's action, with the item put in a bundle under
         * "item", and any error becomes NO_INTERNET_STUB. When not available, it returns
         * GEO_RESTRICT. The fixed pages carry a null bundle.
         */
        internal fun getPageWithArgsToStart(available: Boolean): Single<Pair<String, Bundle?>> {
            return if (available) {
                if (FeaturesHelper().hasNewFeatures() && PageManager.getInstance().hasPage(Page.NEW_FEATURES)) {
                    Single.just(Page.NEW_FEATURES to null)
                } else {
                    GetMainPageInteractor().interact(NoParams())
                        .map {
                            val args = bundleOf("item" to it)
                            it.action to args
                        }
                        .onErrorReturn { Page.NO_INTERNET_STUB to null }
                }
            } else {
                Single.just(Page.GEO_RESTRICT to null)
            }
        }

        /**
         * Posted to the UI thread, so it works whatever thread the result arrives on. It records
         * this activity's class with FtuInteractor before finishing.
         */
        private fun finish(launcherActivity: Activity) {
            val task = Runnable {
                FtuInteractor.updateLast(launcherActivity.javaClass)
                launcherActivity.finish()
            }
            launcherActivity.runOnUiThread(task)
        }
    }

    private val lastStartedActivityClass by lazy {
        readLastStartedActivityClass()
    }
    private val availabilityCheckEnabled by lazy {
        resources.getBoolean(R.bool.availability_check_needed)
    }

    /**
     * Cached through RxSingleCache, seeded with false. When the check is on, the API's available
     * flag is used and a failed request counts as available. When the check is off, the result is
     * always true.
     */
    private val isAvailable = RxSingleCache(false) {
        if (availabilityCheckEnabled) {
            Api().checkForAvailability()
                .map { it.data.available }
                .onErrorReturn { true }
        } else {
            Single.just(true)
        }
    }
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // If super.onCreate throws NotFoundException, the platform theme is set, the saved window
        // callback is restored and onCreate is retried. An alert then offers an APK download, and
        // no page is started.
        val startWindowCallback = window.callback
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Resources.NotFoundException) {
            setTheme(android.R.style.Theme)
            window.callback = startWindowCallback
            super.onCreate(savedInstanceState)
            showObsoleteClientMessageApk()
            return
        }
        TvLocalBroadcastManager.getInstance().sendBroadcast(Intent(LAUNCHER_START_ACTION))
        Log.d(this, "activity created: ${javaClass.simpleName}")
        // A null savedInstanceState marks the first creation, and only then can the availability
        // check run.
        subscription = observeAvailable(savedInstanceState == null)
            .subscribeBy(onSuccess = { (page, args) ->
                Log.d(this, "launching page=$page ")
                if (!isFinishing) {
                    // An empty page name, which comes from FTU being needed but not shown, opens
                    // nothing, but the activity still finishes.
                    if (page.isNotEmpty()) {
                        PageManager.getInstance().showPage(page, args)
                    }
                    Companion.finish(this)
                }
            })
    }

    /**
     * FTU is shown again when wasInBackground holds or the recorded FTU activity class differs
     * from the last started one.
     */
    private fun needShowFtu(): Boolean = wasInBackground || FtuInteractor.getFtuActivityClass() != lastStartedActivityClass

    /**
     * Subclasses may override this; a false value flows into getPageWithArgsToStart(false) and
     * yields GEO_RESTRICT.
     */
    protected open fun launchAllowed(): Single<Boolean> = Single.just(true)

    private fun showObsoleteClientMessageApk() {
        Messenger.getInstance().alert(this, 100)
            .setMessage(R.string.corrupted_build_message)
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setPositiveButton(R.string.download_apk) { dialog, _ ->
                val url = ConfigManager.getInstance().config.run {
                    // The download URL is the configured template with mainSiteBaseUrl substituted
                    // for the "{web_url}" placeholder.
                    apkDownloadUrlTemplate.replace("{web_url}", mainSiteBaseUrl)
                }
                UrlContentHelper.tryLaunchExternalActivity(this, url)
                dialog.dismiss()
                finish()
            }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops onSuccess from showing a page or finishing after destroy.
        subscription?.unsubscribe()
    }

    private fun observeAvailable(firstLaunch: Boolean): Single<Pair<String, Bundle?>> {
        val pageToStart = getPageToStartWithoutChecksIfLauncher()
        return if (pageToStart != null) {
            Single.just(pageToStart to null)
        } else {
            // If launch is allowed but this is not the first launch, the availability check is
            // skipped and the app is treated as available.
            launchAllowed().flatMap {
                if (it && firstLaunch) {
                    isAvailable.get().flatMap { getPageWithArgsToStart(it) }
                } else {
                    getPageWithArgsToStart(it)
                }
            }
        }
    }

    /**
     * Checked in order: FTU needed and to be shown gives FTU, FTU needed gives "", a recorded last
     * class gives HOME. A null result, which is also the result whenever the app is not a
     * launcher, falls through to the normal checks.
     */
    private fun getPageToStartWithoutChecksIfLauncher(): String? {
        return if (isLauncher) {
            when {
                FtuInteractor.isFtuNeeded() && needShowFtu() -> Page.FTU
                FtuInteractor.isFtuNeeded() -> ""
                lastStartedActivityClass != null -> Page.HOME
                else -> null
            }
        } else {
            null
        }
    }

    private val wasInBackground by lazy {
        readWasInBackground()
    }
    private val isLauncher by lazy {
        checkIsLauncher()
    }

    private fun checkIsLauncher(): Boolean {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // True when any activity in this package answers ACTION_MAIN with CATEGORY_HOME.
        return packageManager.queryIntentActivities(intent, 0)
            .any { it.activityInfo.packageName == packageName }
    }
}
