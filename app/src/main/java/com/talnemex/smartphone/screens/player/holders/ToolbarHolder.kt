/*
 * Adds a scale item, a cast item and an options item to a toolbar menu once at construction, then
 * refreshes the title, subtitle, navigation icon and scale item on each update call. The click
 * handlers set up in the constructor read the state and navigation mode that update last stored.
 * Before the first update the scale click does nothing and the back button reports CLOSE. The cast
 * item's visibility is fixed by the constructor flag, and the options item stays visible.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.state.NavigationButtonMode
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.CastContextFactory

class ToolbarHolder(
    private val toolbar: Toolbar,
    private val isChromecastEnabled: Boolean,
    private val switchScale: (PlayerScaleType) -> Unit,
    private val showOptions: () -> Unit,
    private val navigateOnBack: (NavigationButtonMode) -> Unit
) {
    private val aspectIcon: MenuItem
    private val chromecastIcon: MenuItem
    private val optionsIcon: MenuItem
    /**
     * Kept so the scale click handler acts on the state from the latest update rather than on a
     * captured value.
     */
    private var state: PlayerControllerState? = null
    /**
     * Starts as CLOSE, although update's navigationMode parameter defaults to BACK.
     */
    private var lastMode: NavigationButtonMode = NavigationButtonMode.CLOSE

    init {
        aspectIcon = toolbar.menu.add(R.string.zoom).apply {
            setIcon(R.drawable.ic_scale_center_crop)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Passes the target scale only while the state is Playback with a non-null
            // canSwitchScaleTo, and returns true to consume the click either way.
            setOnMenuItemClickListener {
                (state as? PlayerControllerState.Playback)?.playback?.canSwitchScaleTo?.let(switchScale)
                true
            }
            // Hidden until update finds a scale the player can switch to.
            isVisible = false
        }

        // Added with an explicit id so that setUpMediaRouteButton can find this item by menuId.
        chromecastIcon = toolbar.menu.add(0, R.id.media_route_menu_item_chromecast, 0, R.string.media_route_menu_title)
            .apply {
                MenuItemCompat.setActionProvider(this, MediaRouteActionProvider(toolbar.context))
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setVisible(isChromecastEnabled)
                CastContextFactory.setUpMediaRouteButton(
                    menu = toolbar.menu,
                    menuId = R.id.media_route_menu_item_chromecast
                )
            }

        optionsIcon = toolbar.menu.add(R.string.settings).apply {
            setIcon(R.drawable.ic_more)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                showOptions()
                true
            }
            isVisible = true
        }

        // The lambda reads lastMode at click time, so it reflects the latest update.
        toolbar.setNavigationOnClickListener { navigateOnBack.invoke(lastMode) }
    }

    fun update(
        state: PlayerControllerState,
        title: String?,
        subtitle: String?,
        navigationMode: NavigationButtonMode = NavigationButtonMode.BACK
    ) {
        this.state = state
        val playbackState = state as? PlayerControllerState.Playback
        toolbar.title = title
        toolbar.subtitle = subtitle

        // The icon shows the scale a click would switch to; for example, CENTER_CROP shows the
        // center-crop icon.
        val switchScaleIcon = when (playbackState?.playback?.canSwitchScaleTo) {
            PlayerScaleType.CENTER_INSIDE -> R.drawable.ic_scale_original
            PlayerScaleType.CENTER_CROP -> R.drawable.ic_scale_center_crop
            PlayerScaleType.FIT_XY -> R.drawable.ic_scale_fit_xy
            null -> null
        }

        lastMode = navigationMode
        toolbar.setNavigationIcon(
            when (navigationMode) {
                NavigationButtonMode.MINIMIZE -> R.drawable.ic_down_arrow
                NavigationButtonMode.BACK -> R.drawable.ic_toolbar_back
                NavigationButtonMode.CLOSE -> R.drawable.ic_cross
            }
        )

        // The item is hidden for non-Playback states, for playback with isIviPlayer set, and when
        // there is no scale to switch to.
        aspectIcon.isVisible = playbackState != null && !playbackState.isIviPlayer && switchScaleIcon != null
        // When there is no target, the previous icon is kept, and the item is hidden anyway.
        if (switchScaleIcon != null) {
            aspectIcon.setIcon(switchScaleIcon)
        }
    }
}
