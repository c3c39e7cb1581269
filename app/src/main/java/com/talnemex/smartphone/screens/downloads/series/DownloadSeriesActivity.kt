/*
 * Downloaded series screen built by MvpActivity; unlike the other download screens here, it keeps
 * the default back handling.
 */
package com.talnemex.smartphone.screens.downloads.series

import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

class DownloadSeriesActivity : MvpActivity<DownloadSeriesPresenter, DownloadSeriesView>() {
    /**
     * The id extra must be present, or the !! throws a NullPointerException.
     */
    override fun createMvpPresenter(): DownloadSeriesPresenter = DownloadSeriesPresenter(intent.getStringExtra("id")!!)

    override fun createMvpView(): DownloadSeriesView = DownloadSeriesView(inflater = ActivityViewInflater(this), ctx = this, screenDialogsHolder = ScreenDialogsHolder(this, this), router = RouterImpl(this))
}
