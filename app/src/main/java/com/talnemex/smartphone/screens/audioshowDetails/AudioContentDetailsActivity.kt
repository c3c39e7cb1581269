/*
 * Opens audioshow details: the presenter gets the show id and a copy of the launch intent when
 * built, and a later intent only resets the show id on that presenter.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import android.content.Intent
import android.os.Bundle
import com.talnemex.activity.WrapBaseContextActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.bindMvp
import com.talnemex.mvp.di.Di
import com.talnemex.utils.viewModule

class AudioContentDetailsActivity: WrapBaseContextActivity() {

    /**
     * Kept so onNewIntent can reach the presenter; null before onCreate.
     */
    var mvp: MvpLifecycle<AudioshowDetailsPresenter, AudioshowDetailsView>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvp = bindMvp(
            mvpViewDi = Di.createInViewScope<AudioshowDetailsView>(viewModule(this)),
            mvpPresenterDi = {
                val showId = intent.getStringExtra("id")!!
                val audioshowDetailsIntent = Intent(intent)
                AudioshowDetailsPresenter(showId, audioshowDetailsIntent)
            }
        )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Skipped when no presenter exists; otherwise throws if the new intent lacks an id extra.
        mvp?.presenter?.setShowId(
            intent?.extras?.getString("id")!!
        )
    }

}
