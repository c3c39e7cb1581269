/*
 * Plays a trailer or a match highlight passed in the activity arguments under "item", converted to
 * PlayableContent for the presenter.
 */
package com.talnemex.smartphone.screens.extravideo

import android.view.KeyEvent
import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.navigation.RouterImpl

class ExtraVideoActivity : MvpActivity<ExtraVideoPresenter, ExtraVideoView>() {

    override fun createMvpView(): ExtraVideoView = ExtraVideoView(
        this,
        RouterImpl(this),
        ActivityViewInflater(this)
    )

    /**
     * A missing argument or any other type throws.
     */
    override fun createMvpPresenter(): ExtraVideoPresenter = argumentsSafe.getSerializable("item").let {
        when (it) {
            is TrailerItem -> PlayableContent.fromTrailer(it)
            is MatchHighlightItem -> PlayableContent.fromHighlight(it)
            else -> throw IllegalArgumentException("PlayerContent not supported: $it")
        }
    }.let { ExtraVideoPresenter(it) }

    /**
     * The view handles the key first. A null view or a false result falls back to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) =
        mvpView?.handleKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
}
