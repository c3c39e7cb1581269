/*
 * Keeps a SurfaceView sized inside its ConstraintLayout to match the current scale type, video
 * size and container size. A layout listener tracks the container size, and update() supplies
 * callbacks plus playback state. Both paths end in updateScaleInternal, which resizes the surface
 * only once all three inputs are known. Surface lifecycle events are forwarded to the current
 * SurfaceCallbacks. Callbacks attached after the surface already exists are replayed the creation
 * and size events, so they see the same state as earlier ones.
 */
package com.talnemex.coroutineplayer.ui

import android.view.SurfaceView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.talnemex.coroutineplayer.core.SurfaceCallbacks
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.kotlin.extensions.constraint.from
import com.talnemex.kotlin.extensions.view.getVisible
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.libmediaplayercommon.base.player.SurfaceAdapter
import com.talnemex.libmediaplayercommon.base.player.SurfaceAdapterAbstract

/**
 * Holder for [SurfaceView] which handles [PlayerScaleType] and resizes this view to match it.
 */
internal class SurfaceHolder(
    private val surfaceContainer: ConstraintLayout,
    private val surface: SurfaceView
) {
    /**
     * parentSize is set only by the layout listener; resizing waits until it and videoSize are
     * both known.
     */
    private var parentSize: Size? = null
    private var surfaceSize: Size? = null
    private var videoSize: Size? = null
    private var scaleType: PlayerScaleType? = null
    /**
     * onCallbacksChanged uses this flag to decide whether to replay onSurfaceCreated to callbacks
     * attached late.
     */
    private var surfaceCreated: Boolean = false
    private var callbacks: SurfaceCallbacks? = null
    /**
     * Snapshot of the container's constraints at construction. FIT_XY applies it unchanged; the
     * other modes copy it and override only the surface width and height.
     */
    private val constraintScaleNone = ConstraintSet().from(surfaceContainer)
    private val surfaceCallback = object : android.view.SurfaceHolder.Callback {
        override fun surfaceChanged(holder: android.view.SurfaceHolder, format: Int, width: Int, height: Int) {
            surfaceSize = Size(width, height)
        }

        override fun surfaceDestroyed(holder: android.view.SurfaceHolder) {
            // Callbacks are told before the state is cleared.
            callbacks?.onSurfaceDestroyed()
            surfaceSize = null
            surfaceCreated = false
        }

        override fun surfaceCreated(holder: android.view.SurfaceHolder) {
            surfaceCreated = true
            callbacks?.onSurfaceCreated(surfaceAdapter)
        }
    }

    /**
     * Receives surfaceCallback, so it must be declared after it.
     */
    private val surfaceAdapter: SurfaceAdapterAbstract = SurfaceAdapter.init(surface, surfaceCallback)

    init {
        surfaceContainer.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            val newSize = Size(right - left, bottom - top)
            // Layout passes that keep the same bounds skip notifying and re-applying constraints.
            if (parentSize != newSize) {
                parentSize = newSize
                callbacks?.onAvailablePlayerOutputSizeChanged(newSize)
                updateScaleInternal()
            }
        }
    }

    private fun onCallbacksChanged(callbacks: SurfaceCallbacks?) {
        // Passing the same callbacks on every update() causes no replay.
        if (this.callbacks != callbacks) {
            this.callbacks = callbacks
            // Newly attached callbacks get onSurfaceCreated and the last container size only if
            // the surface currently exists.
            callbacks?.takeIf { surfaceCreated }?.let {
                it.onSurfaceCreated(surfaceAdapter)
                parentSize?.let { size -> it.onAvailablePlayerOutputSizeChanged(size) }
            }
        }
    }

    fun update(callbacks: SurfaceCallbacks?, playbackState: PlaybackState?) {
        onCallbacksChanged(callbacks)

        // This is true only when tracksInfo is present and audio-only is not active; a null state
        // or null tracksInfo hides the video.
        val isVideoNeeded = playbackState?.tracksInfo?.isAudioOnlyActive() == false
        if (isVideoNeeded != surfaceContainer.getVisible()) {
            // Even when video is needed, the container stays invisible while no callbacks are
            // attached.
            surfaceContainer.setInvisible(!isVideoNeeded || callbacks == null)
        }

        playbackState?.let { updatePlaybackInfo(it) }
    }

    fun onClose() {
        // This removes the surface and every other child from the container.
        surfaceContainer.removeAllViews()
    }

    /**
     * Update video scale and player aspect ratio
     */
    private fun updatePlaybackInfo(playbackState: PlaybackState) {
        // Constraints are re-applied only when the scale type or video size actually changes.
        if (scaleType != playbackState.scaleType || videoSize != playbackState.videoSize) {
            scaleType = playbackState.scaleType
            videoSize = playbackState.videoSize
            updateScaleInternal()
        }
    }

    private fun updateScaleInternal() {
        // A no-op until scaleType, videoSize and parentSize are all set; a later layout or update
        // call completes it.
        scaleType
            ?.takeIf { videoSize != null && parentSize != null }
            ?.let { scaleType ->
                val videoSize = videoSize!!
                val parentSize = parentSize!!

                val constraintSet = if (scaleType == PlayerScaleType.FIT_XY) {
                    constraintScaleNone
                } else {
                    val aspectRatio =
                        videoSize.width.toFloat() / videoSize.height
                    val containerAspectRatio =
                        parentSize.width.toFloat() / parentSize.height
                    // True when the container is narrower, relative to its height, than the video.
                    val isContainerNeedToBeFullySizeByWidth =
                        containerAspectRatio < aspectRatio

                    // For a 1920x1080 video (1.778) in a 1080x1080 container (1.0), the flag is
                    // true. CENTER_INSIDE gives false xor true = true, so the surface becomes
                    // 1080x607. CENTER_CROP gives true xor true = false, so the surface becomes
                    // 1920x1080, which overflows the container and is cropped.
                    val isPlayerInsideContainer =
                        (scaleType == PlayerScaleType.CENTER_CROP) xor isContainerNeedToBeFullySizeByWidth

                    val newSize = if (isPlayerInsideContainer) {
                        // toInt truncates, so one side may be a pixel short of the exact ratio.
                        parentSize.width to (parentSize.width / aspectRatio).toInt()
                    } else {
                        (parentSize.height * aspectRatio).toInt() to parentSize.height
                    }

                    // A fresh ConstraintSet is built so the constraintScaleNone baseline is never
                    // modified.
                    ConstraintSet()
                        .from(constraintScaleNone)
                        .apply {
                            val (width, height) = newSize
                            constrainWidth(surface.id, width)
                            constrainHeight(surface.id, height)
                        }
                }
                constraintSet.applyTo(surfaceContainer)
            }
    }
}
