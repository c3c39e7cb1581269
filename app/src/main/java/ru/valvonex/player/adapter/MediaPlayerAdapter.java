/*
 * Adapts the platform MediaPlayer to the hooks of BaseSurfacedMediaAdapter. initPlayer creates the
 * player and routes each of its callbacks to a base process method. prepare then sets the data
 * source and surface and starts asynchronous preparation, and afterPrepare reads the duration.
 * mPlayer is the state these methods share: it is null before initPlayer and after doneInner. The
 * start, pause, seek and stop hooks use it without a null check, so they need a live player.
 */
package ru.valvonex.player.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.logging.L;
import ru.valvonex.player.adapter.drm.DrmInitializer;
import ru.valvonex.player.error.MediaPlayerError;
import ru.valvonex.player.error.PlayerError;

/** Plays a stream (an MP4 file, or one under the platform's DRM) with the platform's media player. */
public class MediaPlayerAdapter extends BaseSurfacedMediaAdapter {
    /**
     * Returned by getTag to identify this adapter.
     */
    public static final String TAG = "MediaPlayerAdapter";

    /**
     * Supplied once at construction; getDrmInitializer returns it whatever context it is given.
     */
    private final DrmInitializer mDrmInitializer;
    /**
     * isReleased reports whether this is null. Most readers copy it into a local once, so a
     * concurrent doneInner cannot clear it between their check and their use.
     */
    private volatile MediaPlayer mPlayer;

    public MediaPlayerAdapter(Context context, DrmInitializer drmInitializer) {
        super(context);
        mDrmInitializer = drmInitializer;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected boolean initPlayer(Context context) {
        // When base setup fails, no MediaPlayer is created and mPlayer keeps its previous value.
        if (!super.initPlayer(context)) {
            return false;
        }
        final MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> processPrepared());
        player.setOnCompletionListener(mp -> processCompletion());
        player.setOnSeekCompleteListener(mp -> processSeekComplete());
        player.setOnBufferingUpdateListener((mp, percent) -> processBufferingUpdate(percent));
        player.setOnVideoSizeChangedListener((mp, width, height) -> updateVideoSize(width, height));
        // Tracks buffering from info events: a start sets mIsBuffering before notifying, and an
        // end clears it first. Returning false leaves every info code marked as unhandled.
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mIsBuffering = true;
                processBufferingStart();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mIsBuffering = false;
                processBufferingEnd();
            }
            return false;
        });
        // Converts the platform what and extra codes into a MediaPlayerError. Returning true marks
        // the error handled, so MediaPlayer does not go on to call the completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            processPlayerError(MediaPlayerError.get(what, extra), createErrorEventCustomParams());
            return true;
        });
        // Published only after every listener is attached.
        mPlayer = player;
        return true;
    }

    @Override
    protected PlayerError prepare(Context context, int initialPosition) throws Exception {
        final MediaPlayer player = mPlayer;
        // Requires a prior successful initPlayer, because the player is used without a check. The
        // URL passes through applyUrlReplacement before it is used.
        player.setDataSource(GeneralConstants.DevelopOptions.applyUrlReplacement(getVideoUrl().url));
        // Attaches the current surface before preparation begins; when mSurfaceView is null, no
        // display is attached.
        updateSurface(mSurfaceView);
        // Preparation is asynchronous, so no error object is returned here. Success arrives
        // through processPrepared, and failure through the error listener.
        player.prepareAsync();
        return null;
    }

    @Override
    protected void afterPrepare() {
        final MediaPlayer player = mPlayer;
        if (player != null) {
            // Reads the duration only once preparation is done. If the player was already
            // released, mDuration stays unchanged.
            mDuration = player.getDuration();
        }
        super.afterPrepare();
    }

    @Override
    protected DrmInitializer getDrmInitializer(Context context) {
        return mDrmInitializer;
    }

    @Override
    public boolean isReleased() {
        return mPlayer == null;
    }

    @Override
    protected void doneInner() {
        // Clears mPlayer before releasing, so isReleased and the null-checking getters see the
        // player as gone at once.
        final MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            try {
                // reset can throw IllegalStateException in some player states; the exception is
                // logged and release still runs.
                player.reset();
            } catch (IllegalStateException e) {
                L.e(e);
            }
            player.release();
        }
    }

    @Override
    protected int getCurrentPositionInner() {
        final MediaPlayer player = mPlayer;
        // Reports 0 after release instead of failing.
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    protected boolean isPlayingInner() {
        final MediaPlayer player = mPlayer;
        return player != null && player.isPlaying();
    }

    @Override
    protected void startInner() {
        // Passes -1 to the base overload startInner(int).
        startInner(-1);
    }

    @Override
    protected void startInnerInner() {
        // Like the pause, seek and stop hooks below, this dereferences mPlayer without a check, so
        // it must run while the player is alive.
        mPlayer.start();
    }

    @Override
    protected void startBufferingInnerInner() {
    }

    @Override
    protected void pauseInnerInner() {
        mPlayer.pause();
    }

    @Override
    protected void seekToInnerInner(int msec) {
        mPlayer.seekTo(msec);
    }

    @Override
    protected void stopInner() {
        mPlayer.stop();
    }

    @Override
    protected void updateSurface(SurfaceView view) {
        final MediaPlayer player = mPlayer;
        if (player != null) {
            // A null view clears the display.
            player.setDisplay(view == null ? null : view.getHolder());
        }
    }

    @Override
    protected void setPlayerAwaitSurface() {
        // While waiting for a surface the display is cleared, through the same path that
        // updateSurface takes for null.
        updateSurface(null);
    }
}
