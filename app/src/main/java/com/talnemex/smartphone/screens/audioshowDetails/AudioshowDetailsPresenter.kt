package com.talnemex.smartphone.screens.audioshowDetails

import android.content.Intent
import com.talnemex.mvp.MvpPresenter

/** The audio show that the page shows ([showId]); a page opened again may switch it. */
class AudioshowDetailsPresenter(showId: String, @Suppress("unused") private val intent: Intent) :
    MvpPresenter<AudioshowDetailsView>() {

    var showId: String = showId
        private set

    fun setShowId(id: String) {
        showId = id
    }
}
