package com.talnemex.smartphone.screens.audioshowPlayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.talnemex.kotlin.extensions.view.setVisible

/**
 * The main screen's player of audio content, collapsed at the bottom or expanded. Nothing plays
 * audio content in the app yet, so it stays collapsed and hidden; the screen may also force it
 * hidden (while the video player is full screen).
 */
class AudioPlayerFragment : Fragment() {
    private var onExpandedChanged: (Boolean) -> Unit = {}
    private var forceHidden = false

    val isExpanded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { it.setVisible(false) }

    fun setOnExpandedChanged(callback: (Boolean) -> Unit) {
        onExpandedChanged = callback
    }

    fun setForceHide(hide: Boolean) {
        forceHidden = hide
    }
}
