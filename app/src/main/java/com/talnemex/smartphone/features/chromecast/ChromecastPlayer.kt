/*
 * Plays content on a cast receiver and publishes what it is doing as three flows. The session
 * listener, the remote media callbacks and the CastDevice listener all lead to update(), which
 * reads the player state from the connected session's client, or else from standIn, and offers
 * progress, status and an overall state to conflated channels. Listeners exist only between
 * onViewAttached and onViewDetached, so the flows change only in that window. Each command goes to
 * whichever of client and standIn exists.
 */
package com.talnemex.smartphone.features.chromecast

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.smartphone.features.mediaroute.StbMediaRouteProvider
import com.talnemex.utils.CastContextFactory
import com.talnemex.utils.MediaInfoUtils
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import standin.cast.CastDevice

/**
 * Plays the content on the cast device of the current cast session, and reports its state.
 * Without a cast context (no Play services) it plays on the stand-in cast device while that is connected. A remote playback that ends in
 * an error is restarted by [reloadStreamAndPlay].
 */
class ChromecastPlayer(private val reloadStreamAndPlay: () -> Unit) {
    private val castContext = CastContextFactory.getSharedInstance()
    private var content: PlayableContent? = null
    /**
     * Conflated channels keep only the latest value, so a new collector first gets the current
     * one: Disconnected, IDLE and null until update runs.
     */
    private val state = ConflatedBroadcastChannel<ChromecastPlayerState>(ChromecastPlayerState.Disconnected)
    private val status = ConflatedBroadcastChannel(PlaybackStatus.IDLE)
    private val progress = ConflatedBroadcastChannel<PlayerProgress?>(null)

    /**
     * Null when there is no session or the current one is not connected, so every call made
     * through client is then skipped.
     */
    private val session: CastSession?
        get() = castContext?.sessionManager?.currentCastSession?.takeIf { it.isConnected }

    private val client: RemoteMediaClient?
        get() = session?.remoteMediaClient

    /**
     * Non-null only when castContext is null, and client needs a castContext, so client and
     * standIn are never both present.
     */
    private val standIn: CastDevice?
        get() = CastDevice.get().takeIf { castContext == null && it.isConnected }
    /**
     * Runs update on the UI thread, whatever thread CastDevice notifies from.
     */
    private val standInListener = Runnable { ThreadUtils.runOnUiThread(::update) }

    val isConnected: Boolean
        get() = session != null || standIn != null

    private val clientCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() = update()
    }
    /**
     * Fires every PROGRESS_INTERVAL_MS while bound, and each tick rebuilds progress, status and
     * state.
     */
    private val progressListener = RemoteMediaClient.ProgressListener { _, _ -> update() }
    private var boundClient: RemoteMediaClient? = null

    /**
     * A started or resumed session is bound to its client; an ended or suspended one only triggers
     * update, which publishes Disconnected once no connected session is left.
     */
    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) = bind(session)
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = bind(session)
        override fun onSessionEnded(session: CastSession, error: Int) = update()
        override fun onSessionSuspended(session: CastSession, reason: Int) = update()
        override fun onSessionStarting(session: CastSession) = Unit
        override fun onSessionStartFailed(session: CastSession, error: Int) = Unit
        override fun onSessionEnding(session: CastSession) = Unit
        override fun onSessionResuming(session: CastSession, sessionId: String) = Unit
        override fun onSessionResumeFailed(session: CastSession, error: Int) = Unit
    }

    fun observeState(): Flow<ChromecastPlayerState> = state.asFlow()
    fun observeStatus(): Flow<PlaybackStatus> = status.asFlow()
    fun observeProgress(): Flow<PlayerProgress?> = progress.asFlow()

    fun onViewAttached() {
        castContext?.sessionManager?.addSessionManagerListener(sessionListener, CastSession::class.java)
        if (castContext == null) CastDevice.get().addListener(standInListener)
        // A session that is already connected is bound at once; otherwise update publishes the
        // current state, which may be Disconnected.
        session?.let(::bind) ?: update()
    }

    fun onViewDetached() {
        castContext?.sessionManager?.removeSessionManagerListener(sessionListener, CastSession::class.java)
        CastDevice.get().removeListener(standInListener)
        // Stops callbacks and progress ticks; the channels keep the last values they were given.
        unbind()
    }

    fun setContent(content: PlayableContent?) {
        this.content = content
        StbMediaRouteProvider.ToSTBCaster.setContent(content)
    }

    fun castStreamAndPlay(stream: StreamItem) {
        // setContent must come first: with no content, nothing is loaded.
        val info: MediaInfo = content?.let { MediaInfoUtils.buildMediaInfo(it, stream) } ?: return
        client?.load(MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true).build())
        // standIn gets the content id, a live flag taken from the stream type and the resume
        // offset lastVideoOffsetMs; the client load sets no start position and only enables
        // autoplay.
        standIn?.load(info.contentId, info.streamType == MediaInfo.STREAM_TYPE_LIVE, stream.lastVideoOffsetMs)
    }

    fun play() {
        client?.play()
        standIn?.play()
    }

    fun pause() {
        client?.pause()
        standIn?.pause()
    }

    fun seekTo(position: Int) {
        // The same position goes to both; MediaSeekOptions reads it as milliseconds.
        client?.seek(MediaSeekOptions.Builder().setPosition(position.toLong()).build())
        standIn?.seek(position)
    }

    fun stop() {
        client?.stop()
        standIn?.stop()
    }

    private fun bind(session: CastSession) {
        // Unbinding first keeps a single registration of the callback and the progress listener,
        // even when a session resumes while another client is still bound.
        unbind()
        // A session without a remoteMediaClient leaves boundClient null.
        boundClient = session.remoteMediaClient?.apply {
            registerCallback(clientCallback)
            addProgressListener(progressListener, PROGRESS_INTERVAL_MS)
        }
        update()
    }

    private fun unbind() {
        boundClient?.unregisterCallback(clientCallback)
        boundClient?.removeProgressListener(progressListener)
        boundClient = null
    }

    private fun update() {
        // Each getter queries the session manager again, so reading them once keeps a single
        // update consistent.
        val client = client
        val standIn = standIn
        // The client's state wins over standIn's; with neither, UNKNOWN is used, which maps to
        // IDLE status.
        val playerState = client?.playerState ?: standIn?.playerState ?: MediaStatus.PLAYER_STATE_UNKNOWN
        // Only an IDLE state whose reason is an error restarts the stream through the caller's
        // callback.
        if (playerState == MediaStatus.PLAYER_STATE_IDLE && (client?.idleReason ?: standIn?.idleReason) == MediaStatus.IDLE_REASON_ERROR) {
            reloadStreamAndPlay()
        }
        // Progress exists only while media is loaded: a live stream gives Live(0), VOD gives its
        // position and duration in milliseconds as Int, and anything else gives null.
        val remoteProgress = client?.takeIf { it.hasMediaSession() }?.let {
            if (it.isLiveStream) PlayerProgress.Live(0)
            else PlayerProgress.Vod(it.approximateStreamPosition.toInt(), it.streamDuration.toInt(), 0)
        } ?: standIn?.takeIf { it.hasMedia() }?.let {
            if (it.isLive) PlayerProgress.Live(0) else PlayerProgress.Vod(it.positionMs, it.durationMs, 0)
        }
        progress.offer(remoteProgress)
        status.offer(
            when (playerState) {
                MediaStatus.PLAYER_STATE_PLAYING -> PlaybackStatus.PLAYING
                MediaStatus.PLAYER_STATE_PAUSED -> PlaybackStatus.PAUSED
                MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_LOADING -> PlaybackStatus.LOADING
                else -> PlaybackStatus.IDLE
            }
        )
        // For example, PAUSED with a client gives Playback(progress, true) and PAUSED status;
        // LOADING gives Loading; with neither client nor standIn the result is Disconnected,
        // whatever playerState says.
        state.offer(
            when {
                client == null && standIn == null -> ChromecastPlayerState.Disconnected
                playerState == MediaStatus.PLAYER_STATE_PLAYING || playerState == MediaStatus.PLAYER_STATE_PAUSED ->
                    ChromecastPlayerState.Connected.Playback(remoteProgress, playerState == MediaStatus.PLAYER_STATE_PAUSED)
                playerState == MediaStatus.PLAYER_STATE_BUFFERING || playerState == MediaStatus.PLAYER_STATE_LOADING ->
                    ChromecastPlayerState.Connected.Loading
                else -> ChromecastPlayerState.Connected.Idle
            }
        )
    }

    companion object {
        /**
         * One progress update per second while playing.
         */
        private const val PROGRESS_INTERVAL_MS = 1000L
    }
}
