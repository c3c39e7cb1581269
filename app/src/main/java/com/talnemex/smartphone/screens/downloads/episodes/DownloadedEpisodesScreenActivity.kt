/*
 * Downloaded episodes screen: MvpActivity builds the presenter and view from these factories, and
 * back presses go to the presenter first.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

class DownloadedEpisodesScreenActivity : MvpActivity<DownloadedEpisodesScreenPresenter, DownloadedEpisodesScreenView>() {
    /**
     * Throws a NullPointerException if the launching intent has no id extra.
     */
    override fun createMvpPresenter(): DownloadedEpisodesScreenPresenter = DownloadedEpisodesScreenPresenter(intent.getStringExtra("id")!!)

    override fun createMvpView(): DownloadedEpisodesScreenView = DownloadedEpisodesScreenView(ActivityViewInflater(this), RouterImpl(this), this, ScreenDialogsHolder(this, this))

    override fun onBackPressed() {
        // Default back handling runs when there is no presenter or the presenter returns false.
        mvpPresenter?.handleBackPressed()?.takeIf { it }
                ?: super.onBackPressed()
    }
}
