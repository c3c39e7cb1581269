package com.talnemex.smartphone.screens.audioshowDetails

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import javax.inject.Inject

/** The page of an audio show, under the app's toolbar. */
class AudioshowDetailsView @Inject constructor(
    activity: FragmentActivity,
    inflater: RootViewInflater
) : MvpView<AudioshowDetailsPresenter>() {

    init {
        inflater.inflateRootView(R.layout.activity_toolbar_page).findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.page_audioshow_details)
            setNavigationOnClickListener { activity.finish() }
        }
    }
}
