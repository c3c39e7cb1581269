/*
 * Builds the downloaded audioshow parts screen by pairing a view from the DI view scope with a
 * presenter kept by MvpLifecycle, then attaching the view at the end of onCreate.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.talnemex.activity.WrapBaseContextActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.di.Di
import com.talnemex.utils.viewModule

class DownloadedAudioshowPartsActivity : WrapBaseContextActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = Di.createInViewScope(DownloadedAudioshowPartsView::class.java, viewModule(this))
        val mvpLifecycle = MvpLifecycle.withActivityLifecycle(this, "presenterKey") {
            // Passes the id extra, which may be null here, and a copy of the launching intent
            // rather than the activity's own instance.
            DownloadedAudioshowPartsPresenter(intent.getStringExtra("id"), Intent(intent))
        }
        // Captured because inside the observer object, this means the observer, not the activity.
        val activity = this
        // Releases the view binding when the activity is destroyed
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                // The observer unregisters itself before detaching the view from the presenter.
                activity.lifecycle.removeObserver(this)
                mvpLifecycle.onViewDestroyed()
            }
        })
        // Runs after the destroy observer is added, so this attach is later matched by
        // onViewDestroyed.
        mvpLifecycle.onViewCreated(view)
    }
}
