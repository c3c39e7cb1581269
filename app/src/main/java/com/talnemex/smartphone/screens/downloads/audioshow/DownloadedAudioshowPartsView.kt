/*
 * Wraps the shared DownloadsList and sets up the toolbar in its layout. The presenter pushes rows
 * through showParts, and renewals go back to the presenter.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.downloads.DownloadRow
import com.talnemex.smartphone.screens.downloads.DownloadsList
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.Router
import javax.inject.Inject

/** The downloaded parts of an audio show, under the app's toolbar. */
class DownloadedAudioshowPartsView @Inject constructor(
    activity: FragmentActivity,
    inflater: RootViewInflater,
    router: Router,
    dialogs: ScreenDialogsHolder
) : MvpView<DownloadedAudioshowPartsPresenter>() {
    /**
     * A renewal is dropped if no presenter is attached.
     */
    private val list = DownloadsList(inflater, router, dialogs, { presenter?.renew(it) })

    init {
        // The toolbar lives in the list's screen_downloads layout, so that layout must have
        // R.id.toolbar.
        list.view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.downloaded_audioshow_parts)
            setNavigationIcon(R.drawable.ic_toolbar_back)
            // Back in the toolbar finishes the activity.
            setNavigationOnClickListener { activity.finish() }
        }
    }

    fun showParts(parts: List<DownloadRow>) = list.show(parts)
}
