/*
 * Shows the downloads settings screen as one list: a row for each storage followed by a single
 * footer row with the quality and Wi-Fi-only settings. renderState saves the state and pushes the
 * rows into the diff adapter. Tapping quality in the footer builds a bottom sheet from that saved
 * state, so the sheet needs at least one render first. Storage clicks, quality picks and the Wi-Fi
 * toggle go to the presenter through safe calls, so they are dropped while no presenter is
 * attached.
 */
package com.talnemex.smartphone.screens.downloads.settings

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.holders.ActionsBottomBarHolder
import com.talnemex.v3.items.ActionsBottomBarState

class DownloadsSettingsView(
    inflater: RootViewInflater,
    activity: AppCompatActivity
) : MvpView<DownloadsSettingsPresenter>() {

    private val view = inflater.inflateRootView(R.layout.screen_downloads_settings)

    private val list: RecyclerView = view.findViewById(R.id.list)
    private val toolbar: Toolbar = view.findViewById(R.id.toolbarNoAppActionBar)

    /**
     * Used by showQualitySelection to show the quality bottom sheet and to hide it again.
     */
    internal val dialogHolder = ScreenDialogsHolder(activity, activity)

    /**
     * Maps each StorageInfo to a storage row and the DownloadsSettingsFooter to the footer row.
     */
    private val adapter = DiffAdapter.create {
        register<StorageInfo>(R.layout.item_storage) {
            StorageViewHolder(it) { storage -> presenter?.onStorageClick(storage) }
        }
        register<DownloadsSettingsFooter>(R.layout.item_downloads_settings_footer) {
            DownloadsSettingsFooterViewHolder(
                it,
                onQualityClick = { showQualitySelection() },
                onWifiOnlyChanged = { wifiOnly -> presenter?.onWifiOnlyChanged(wifiOnly) }
            )
        }
    }

    /**
     * Set only by renderState and null until the first render.
     */
    private var lastState: State? = null

    data class State(
        val storages: List<StorageInfo>,
        val quality: DownloadQuality,
        val wifiOnly: Boolean
    )

    init {
        toolbar.setNavigationOnClickListener { activity.finish() }

        list.adapter = adapter
        list.disableDefaultChangeAnimation()
    }

    internal fun showQualitySelection() {
        // With no rendered state there is no current quality to mark, so nothing is shown.
        val value = lastState ?: return
        val quality = value.quality
        // One action per quality; the current one is marked with a check icon
        ActionsBottomBarState(DownloadQuality.values().map { q ->
            ActionsBottomBarState.Action(
                if (q == quality) R.drawable.check_mark else null,
                resources.getString(q.titleRes),
                { if (q != quality) presenter?.onQualitySelected(q) }
            )
        }).apply {
            // Because it can show or update, a repeated tap refreshes the open sheet. The holder's
            // callback hides the sheet, and picking the already current quality does not reach the
            // presenter.
            dialogHolder.showOrUpdateBottomSheet(this, R.layout.item_bottom_bar_actions) {
                ActionsBottomBarHolder(it) { dialogHolder.hide() }
            }
        }
    }

    fun renderState(state: State) {
        lastState = state
        // The footer is always appended after the storages and built from the same state. For
        // example, two storages give three rows.
        adapter.showItems(state.storages + DownloadsSettingsFooter.from(state))
    }
}
