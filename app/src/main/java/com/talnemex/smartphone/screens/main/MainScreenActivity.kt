/*
 * Hosts the main page container and, next to it, a second MVP pair for the online player that
 * shares the activity's lifetime. onCreate builds the player view and presenter, binds the
 * presenter to the activity lifecycle, and releases the view on ON_DESTROY. Later calls reach the
 * player through playerMvp, mostly through doWhenPresenterReady, so that they wait until the
 * presenter exists. Navigation requests enter through showPageInternal and showContentPage: player
 * pages go to the player presenter, and every other page goes to the base container. Back presses,
 * key events and activity results are offered to the player and the main screen before the base
 * class, and drawer movement is forwarded to the player view.
 */
package com.talnemex.smartphone.screens.main

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.BaseToolbarActivity
import com.talnemex.activity.MvpPageContainerActivity
import com.talnemex.api.TokenAuthenticator
import com.talnemex.app.Page
import com.talnemex.fragment.IPageFragment
import com.talnemex.mvp.CustomMvpLifecycleOwner
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerFragment
import com.talnemex.smartphone.screens.player.online.OnlinePlayerScreenPresenter
import com.talnemex.smartphone.screens.player.online.OnlinePlayerScreenView
import com.talnemex.utils.MainPlayerPages
import com.talnemex.utils.MainSearchPages
import com.talnemex.v3.fragment.MainMenuFragment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.utils.CanHandleBack
import com.talnemex.widgets.MaterialSearchView
import com.talnemex.widgets.StatusBarStub

class MainScreenActivity :
    MvpPageContainerActivity<MainScreenPresenter, MainScreenView>(),
    CustomMvpLifecycleOwner {

    /**
     * Assigned near the end of onCreate, once the player view is bound. The overrides below read
     * it directly, so they depend on onCreate having reached that point.
     */
    private lateinit var playerMvp: MvpLifecycle<OnlinePlayerScreenPresenter, OnlinePlayerScreenView>

    override fun createMvpPresenter() = MainScreenPresenter()

    override fun createMvpView(): MainScreenView {
        // The layout is set here, before MainScreenView is constructed over this activity.
        setContentView(R.layout.activity_main_screen)
        return MainScreenView(this, RouterImpl(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Whether the device reports the WebView feature is passed to the player view as a flag.
        val hasWebView = packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
        val playerView =
            OnlinePlayerScreenView(
                this,
                RouterImpl(this),
                hasWebView,
                TokenAuthenticator.getInstance().userAuthEnabled(),
                supportFragmentManager
            )

        // The lambda builds the presenter from the launch intent. A serialized ContentIdentity
        // under "item" wins; otherwise one is derived from the intent action and extras, and it
        // may be null.
        val mvp =
            MvpLifecycle.withActivityLifecycle<OnlinePlayerScreenPresenter, OnlinePlayerScreenView>(this, "presenterKey") {
                val serializableItem =
                    intent?.extras?.getSerializable("item")
                val contentIdentity =
                    serializableItem as? ContentIdentity
                        ?: createContentIdentity(intent?.action, intent?.extras)

                OnlinePlayerScreenPresenter(contentIdentity, true)
            }

        // Drops the player view on ON_DESTROY and then unregisters itself, so the teardown runs
        // once.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    mvp.onViewDestroyed()
                    lifecycle.removeObserver(this)
                }
            }
        })

        mvp.onViewCreated(playerView)
        playerMvp = mvp
        // Skipped when restoring from saved state, so a recreated activity does not replay the
        // launch intent's navigation.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
    }

    override fun onToolbarInitialized(toolbar: Toolbar) {
        super.onToolbarInitialized(toolbar)
        findViewById<MaterialSearchView>(R.id.searchView)?.bindToolbar(toolbar)
        // The status bar stub takes the toolbar's colour. A background that is not a ColorDrawable
        // falls back to a resource colour.
        findViewById<StatusBarStub>(R.id.statusBarStub)?.setBackgroundColor(getToolbarBackgroundColor(toolbar))
    }

    @ColorInt
    private fun getToolbarBackgroundColor(toolbar: Toolbar): Int {
        val background = toolbar.background
        return (background as? ColorDrawable)?.color ?: ContextCompat.getColor(this, R.color.group_toolbar_with_back_background)
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        (fragment as? AudioPlayerFragment)?.setOnExpandedChanged { expanded ->
            val isFullScreen = playerMvp.view?.isFullScreen(resources.configuration) ?: false
            updateLockingDrawer(isFullScreen, expanded)
        }
    }

    override fun onPageResumed(page: IPageFragment?) {
        super.onPageResumed(page)
        // A resumed search page pushes its title as the query. Any other page, or a null page,
        // clears the query to an empty string.
        val query =
            if (MainSearchPages.isSearchPage(page?.tag) && page != null) {
                page.title
            } else {
                null
            }
        mvpPresenter?.searchWidget?.onQueryChanged(query.orEmpty())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each handler runs only if the one before it did not return true, and a null view counts
        // as not handled. The order is the main view, then the player view, then the base class.
        if ((mvpView?.handleActivityResult(requestCode, resultCode, data) != true)) {
            if ((playerMvp.view?.handleActivityResult(requestCode, resultCode, data) != true)) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun showPageInternal(page: String, args: Bundle) {
        findViewById<MaterialSearchView>(R.id.searchView)?.closeSearch()
        // A "clean" argument closes the player once its presenter is ready, before any
        // page-specific handling below.
        if (args.getBoolean("clean", false)) {
            playerMvp.doWhenPresenterReady { close() }
        }
        if (MainPlayerPages.isPlayerPage(page)) {
            showMainIfNotExists()
            (args.getSerializable("item") as? PlayableContent)?.let { findAudioPlayerFragment()?.play(it) }
            val contentIdentity =
                args.getSerializable("item") as? ContentIdentity
                    ?: createContentIdentity(page, args)

            contentIdentity?.let {
                // The minimized, force_start and back_to_parent flags each default to false when
                // absent from the arguments.
                playerMvp.doWhenPresenterReady {
                    showContent(
                        contentIdentity,
                        args.getBoolean("minimized", false),
                        args.getBoolean("force_start", false),
                        args.getBoolean("back_to_parent", false))
                }
            }
        } else if (page == Page.RESUME_PLAYBACK) {
            playerMvp.doWhenPresenterReady {
                playIfReady()
            }
        } else {
            super.showPageInternal(page, args)
        }

        // Unlike the branches above, this call is not deferred, so nothing happens if the player
        // presenter does not exist yet.
        if (page == Page.RESUME_MAIN) {
            playerMvp.presenter?.playIfReady()
        }
    }

    /**
     * Maps a details page and its arguments to a ContentIdentity. For example, MOVIE_DETAILS with
     * id "42" gives movie("42"). An "id" takes precedence over "episode_id", and "episode_id" is
     * used only for SERIAL_DETAILS. Unknown pages or missing keys give null.
     */
    private fun createContentIdentity(page: String?, args: Bundle?): ContentIdentity? {
        val id = args?.getString("id")
        return if (id != null) {
            when (page) {
                Page.CHANNEL_DETAILS -> ContentIdentity.channel(id)
                Page.MOVIE_DETAILS -> ContentIdentity.movie(id)
                Page.SERIAL_DETAILS -> ContentIdentity.series(id)
                Page.EVENT_DETAILS -> ContentIdentity.event(id)
                Page.MATCH_DETAILS -> ContentIdentity.match(id)
                Page.NEWS_DETAILS -> ContentIdentity.news(id)
                else -> null
            }
        } else {
            val episodeId = args?.getString("episode_id")
            if (episodeId != null && page == Page.SERIAL_DETAILS) {
                ContentIdentity.episode(episodeId)
            } else {
                null
            }
        }
    }

    override fun showContentPage(page: String, args: Bundle) {
        // minimize player for opening new page
        if (hasContentPage()) {
            playerMvp.doWhenPresenterReady { minimize() }
        }
        when (page) {
            Page.LOAD_AND_SHOW_MAIN -> loadAndShowMainPage()
            Page.LOAD_AND_SHOW_PAGE -> loadAndShowPage(args.getString("id"))
            Page.LOAD_AND_SHOW_BLOCK -> loadAndShowBlockPage(args.getString("id"))
            else -> super.showContentPage(page, args)
        }
    }

    private fun loadAndShowPage(idOrSlug: String?) {
        // A null id or slug is ignored without showing anything. Otherwise the lookup waits for
        // the main presenter.
        idOrSlug?.let { doWhenPresenterReady { tryLaunchPageByIdOrSlug(it) } }
    }

    private fun loadAndShowMainPage() {
        doWhenPresenterReady { launchMainPage() }
    }

    private fun loadAndShowBlockPage(idOrSlug: String?) {
        idOrSlug?.let { doWhenPresenterReady { tryLaunchBlockPageById(it) } }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.main_menu, menu)
        mvpView?.searchWidgetView?.setMenuItem(menu.findItem(R.id.menu_search))
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        playerMvp.view?.updateConfiguration(newConfig)
    }

    @Suppress("UNUSED")
    fun onFullscreenUpdated(isFullscreen: Boolean) {
        val audioPlayerFragment = findAudioPlayerFragment()
        updateLockingDrawer(isFullscreen, audioPlayerFragment?.isExpanded == true)
        audioPlayerFragment?.setForceHide(isFullscreen)
    }

    override fun onBackPressed() {
        // Back is ignored while the activity is finishing or changing configuration. Otherwise the
        // player presenter, the main presenter and the page fragment are each tried, in that
        // order, before the default handling.
        if (!isFinishing && !isChangingConfigurations) {
            val handledByPlayer = playerMvp.presenter?.handleBack() ?: false

            if (!handledByPlayer
                && mvpPresenter?.handleBack() != true && !fragmentCanHandleBack()
            ) {
                super.onBackPressed()
            }
        }
    }

    private fun fragmentCanHandleBack(): Boolean {
        // Only a fragment implementing CanHandleBack can consume the press; any other fragment, or
        // none, reports false.
        val fragment = supportFragmentManager.findFragmentById(R.id.page_container)
        return (fragment as? CanHandleBack)?.handleBackPressed() ?: false
    }

    /**
     * Always returns true. As a side effect, on API levels from N up to but not including O, it
     * requests visible-behind while the player is active and playing.
     */
    override fun needKeepMvpActiveOnPause() = true.also {
        val needRequestVisible =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    isVisibleBehindSupported() &&
                    playerMvp?.presenter?.player?.isActiveAndPlaying() == true

        if (needRequestVisible) {
            requestVisibleBehind(true)
        }
    }

    private fun isVisibleBehindSupported() =
        Build.VERSION_CODES.N <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.O

    override fun prepareContentPage(fragment: Fragment, transaction: FragmentTransaction) {
        // A content page added while the content area is hidden is hidden in the same transaction.
        if (!isContentPageVisible()) {
            transaction.hide(fragment)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The player view sees each key first; the base class runs only if the player returns
        // false or is absent.
        return (playerMvp.view?.handleKeyDown(keyCode, event) ?: false) ||
                super.onKeyDown(keyCode, event)
    }

    override fun createDrawerToggle(drawer: DrawerLayout, toolbar: Toolbar): BaseToolbarActivity.ActionBarDrawer =
        DraggableDrawerToggle(drawer, toolbar)

    private fun updateLockingDrawer(isFullScreen: Boolean, isAudioPlayerExpanded: Boolean) {
        // The drawer stays locked if either condition holds and is unlocked only when both are
        // false.
        if (isFullScreen || isAudioPlayerExpanded) {
            lockDrawer()
        } else {
            unlockDrawer()
        }
    }

    private fun findAudioPlayerFragment() =
        supportFragmentManager.findFragmentById(R.id.audioPlayerFragment) as? AudioPlayerFragment

    /**
     * Forwards the slide offset and the drawer's left edge and width to the player view. On close
     * it reports offset 0 and notifies the menu fragment, if present.
     */
    private inner class DraggableDrawerToggle(drawerLayout: DrawerLayout, toolbar: Toolbar) : BaseToolbarActivity.ActionBarDrawer(this@MainScreenActivity, drawerLayout, toolbar) {
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            super.onDrawerSlide(drawerView, slideOffset)
            playerMvp.view?.handleDrawerSlide(slideOffset, drawerView.left, drawerView.width)
        }

        override fun onDrawerClosed(drawerView: View) {
            super.onDrawerClosed(drawerView)
            playerMvp.view?.handleDrawerSlide(0f, drawerView.left, drawerView.width)
            (supportFragmentManager.findFragmentById(R.id.menu_fragment) as? MainMenuFragment)?.onDrawerClosed()
        }
    }
}
