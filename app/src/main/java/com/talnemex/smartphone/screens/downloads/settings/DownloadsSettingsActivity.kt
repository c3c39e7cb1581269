package com.talnemex.smartphone.screens.downloads.settings

import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.v3.activity.MvpActivity

/** The downloads' settings: where they go, their quality and whether they wait for Wi-Fi. */
class DownloadsSettingsActivity : MvpActivity<DownloadsSettingsPresenter, DownloadsSettingsView>() {
    override fun createMvpPresenter() = DownloadsSettingsPresenter()

    override fun createMvpView() = DownloadsSettingsView(ActivityViewInflater(this), this)
}
