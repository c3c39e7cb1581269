/*
 * Hosts the offline player screen: builds its view with a router and inflater, then binds it
 * through an activity-scoped MVP lifecycle to a presenter created from the intent's "id" extra.
 * Back presses go to the presenter first and key presses to the view first, each falling back to
 * the activity's default handling.
 */
package com.talnemex.smartphone.screens.player.offline

import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.WrapBaseContextActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.v3.navigation.RouterImpl

class OfflinePlayerScreenActivity : WrapBaseContextActivity() {

    private lateinit var mvp: MvpLifecycle<OfflinePlayerScreenPresenter, OfflinePlayerScreenView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = ActivityViewInflater(this)
        val router = RouterImpl(this)

        val view = OfflinePlayerScreenView(this, router, inflater)

        val mvpLifecycle = MvpLifecycle.withActivityLifecycle(
            this,
            "presenterKey"
        ) {
            // The launching intent must carry an "id" string extra, or presenter creation throws.
            OfflinePlayerScreenPresenter(intent?.extras?.getString("id")!!)
        }
        // Releases the MVP view once the activity is destroyed.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    mvpLifecycle.onViewDestroyed()
                    lifecycle.removeObserver(this)
                }
            }
        })
        mvpLifecycle.onViewCreated(view)
        mvp = mvpLifecycle
    }

    override fun onBackPressed() {
        // A missing presenter or a false result both fall through to the default back behaviour.
        if (mvp.presenter?.handleBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The default key handling runs only when there is no view or the view does not consume
        // the key.
        return mvp.view?.handleKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }
}
