/*
 * Top downloads screen, built by MvpActivity from a presenter with no arguments and a view given
 * an inflater, router and dialog holder.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

class DownloadsScreenActivity : MvpActivity<DownloadsScreenPresenter, DownloadsScreenView>() {
    override fun createMvpPresenter(): DownloadsScreenPresenter = DownloadsScreenPresenter()

    override fun createMvpView(): DownloadsScreenView = DownloadsScreenView(ActivityViewInflater(this), RouterImpl(this), this, ScreenDialogsHolder(this, this))

    override fun onBackPressed() {
        // Only a true result from the presenter consumes the press; false or no presenter falls
        // back to the activity.
        mvpPresenter?.handleBackPressed()?.takeIf { it }
                ?: super.onBackPressed()
    }
}
