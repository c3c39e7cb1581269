/*
 * Handles player errors by queuing the work on the session controller and choosing, from network
 * state, offline mode, stream format and the number of errors so far, whether to only report the
 * problem, replay the content from its current second, or declare the reload failed. The queued
 * task reads and writes the controller's fields directly, above all mPlayAttemptCount, which
 * counts errors across attempts. Non-adaptive streams get replays while at most five errors are
 * counted, the fifth after a two-second delay. Adaptive streams, and anything past five, go to the
 * reload-failure listener instead.
 */
package ru.valvonex.player.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.logging.L;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.player.adapter.MediaPlayerProxy;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.error.UrlBindError;
import ru.valvonex.player.model.PlaybackProblems;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.NetworkUtils;
import ru.valvonex.utils.ThreadUtils;

class PlaybackErrorListener implements MediaPlayerProxy.OnErrorListener {
    final PlaybackSessionController sessionController;

    PlaybackErrorListener(PlaybackSessionController sessionController) {
        this.sessionController = sessionController;
    }

    @Override
    public boolean onError(@Nullable final MediaPlayerProxy mp, final int what, @NonNull final PlayerError error, @NonNull final PlaybackProblems playbackProblems) {
        // Handling is deferred to the controller's queue, so onError returns false at once without
        // waiting for it.
        sessionController.enque(() -> {
            final PlaybackErrorListener outer = PlaybackErrorListener.this;
            // Drops errors from a listener the controller has since replaced, so an old player
            // cannot start retries.
            if (outer != sessionController.mOnErrorListener) {
                return;
            }
            final PlaybackWatcher playbackWatcher = sessionController.mPlaybackWatcher;
            if (playbackWatcher != null) {
                // The watcher is paused before the suspended and paused checks, so it stops even
                // when the error is otherwise ignored.
                playbackWatcher.pause();
            }
            if (sessionController.mIsSuspended) {
                L.l3("catch error while suspended");
                return;
            }
            if (sessionController.mIsPaused) {
                L.l3("catch error while is paused");
                return;
            }

            sessionController.mStopWatch.pause();
            L.l3("pause stopwatch", sessionController.mStopWatch);
            L.l2(error);

            final boolean isAdaptive = sessionController.mVideoUrl != null && MediaFormat.isAdaptive(sessionController.mVideoUrl.contentFormat);
            final boolean isConnected = NetworkUtils.isNetworkConnected(sessionController.mContext);
            boolean needToPlay = false;
            boolean needToReloadVideo = false;

            final PlaybackSessionController.MediaPlayerErrorListener listener = sessionController.mMediaPlayerErrorListener;

            // Streaming without a network: the error is reported with no retry, and the attempt
            // count is left as it is.
            if (!sessionController.isOffline() && !isConnected) {
                L.l2("pass error and return", error);
                if (listener != null) {
                    listener.onMediaPlayerError(error);
                }
                sessionController.onPlaybackProblem(playbackProblems);
                return;
            }

            final PlaybackSessionController.OfflineFileBadFormatErrorListener offlineFileBadFormatErrorListener = sessionController.mOfflineFileBadFormatListener;
            // A bad-format error only ends handling in offline mode; online, the same error goes
            // on to the retry logic.
            if (sessionController.isOffline() && PlaybackSessionController.isOfflineFileBadFormatError(error)) {
                L.l2("pass error and return", error);
                if (offlineFileBadFormatErrorListener != null) {
                    offlineFileBadFormatErrorListener.onOfflineFileBadFormatError(error);
                }
                playbackProblems.setDetailsMessage("Offline file bad format");
                sessionController.onPlaybackProblem(playbackProblems);
                return;
            }

            // Only logged; handling continues.
            if (sessionController.isPlaybackCompleteWithError(error)) {
                L.l2("playback complete?", error);
            }

            // Statistics go out only while no attempt is counted, that is, for the first error
            // since the count was last zero. Adaptive streams skip the listener here and are
            // reported through the reload-failure listener below unless a later check returns
            // first.
            if (sessionController.mPlayAttemptCount == 0) {
                sessionController.sendErrorForStatistic(sessionController.mRpcContext,
                        sessionController.mVideoUrl,
                        error.Type.Text, error.Id);
                if (!isAdaptive && listener != null) {
                    listener.onMediaPlayerError(error);
                }
            }

            if (sessionController.getSessionStage().isAdvStage()) {
                L.l2("is adv stage, do nothing");
                Assert.assertFalse("catch content playing error while adv stage", true);
                return;
            }

            // Url bind errors are reported without a retry and without being counted.
            if (error.Type instanceof UrlBindError.UrlBindErrorType) {
                L.l2("url binder error, return", error);
                playbackProblems.setDetailsMessage("Url bind error");
                sessionController.onPlaybackProblem(playbackProblems);
                return;
            }

            // Only errors that reach this point are counted.
            sessionController.mPlayAttemptCount++;
            sessionController.mLastErrorTime = System.currentTimeMillis();

            // The two conditions are complementary, so exactly one flag is set. Example:
            // non-adaptive with the count now 3 replays; with it now 6 reports a failed reload;
            // adaptive with the count now 1 reports a failed reload straight away.
            if (sessionController.mPlayAttemptCount <= 5 && !isAdaptive) {//дополнительные попытки воспроизведения видео
                needToPlay = true;
            } else if (sessionController.mPlayAttemptCount > 5 || isAdaptive) {
                needToReloadVideo = true;
            }

            L.l2("process error (error, needToPlay, needToReloadVideo, attempts)", error, needToPlay,
                    needToReloadVideo, sessionController.mPlayAttemptCount);

            if (needToPlay) {
                // Incremented before every replay, immediate or delayed.
                sessionController.mToken++;

                // The fifth replay is posted to the main thread after 2000 ms and then queued on
                // the controller again.
                if (sessionController.mPlayAttemptCount == 5) {
                    L.l2("schedule play after delay (error, attempt, currentPlayingSec)", error, sessionController.mPlayAttemptCount,
                            sessionController.mCurrentPlayingSec);
                    ThreadUtils.MAIN_THREAD_HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sessionController.enque(() -> {
                                sessionController.mStopWatch.pause();
                                L.l3("pause stopwatch", sessionController.mStopWatch);

                                // The controller may be destroyed during the delay; the position
                                // and attempt count are read when the task runs, not when it was
                                // scheduled.
                                if (!sessionController.isDestroyed()) {
                                    sessionController.saveContentStoppedPosition(sessionController.mCurrentPlayingSec * 1000);
                                    sessionController.playContentInnerNotNotify(false, sessionController.mMediaFile, sessionController.mVideoUrl, sessionController.mSubtitlesFile,
                                            sessionController.mCurrentPlayingSec, sessionController.mPlayAttemptCount);
                                }
                            });
                        }
                    }, 2000);

                } else {
                    // Seconds become milliseconds: 75 s is saved as 75000.
                    sessionController.saveContentStoppedPosition(sessionController.mCurrentPlayingSec * 1000);
                    L.l2("play (error, currentPlayingSec, attempt)", error, sessionController.mCurrentPlayingSec,
                            sessionController.mPlayAttemptCount);
                    sessionController.playContentInnerNotNotify(false, sessionController.mMediaFile, sessionController.mVideoUrl, sessionController.mSubtitlesFile,
                            sessionController.mCurrentPlayingSec, sessionController.mPlayAttemptCount);

                }
            } else if (needToReloadVideo) {
                MediaFormat mediaFormat = null;
                if (sessionController.mVideoUrl != null) {
                    mediaFormat = MediaFormat.fromName(sessionController.mVideoUrl.contentFormat);
                }
                L.l2("reload failed (error, currentPlayingSec, attempt, mediaformat)", error, sessionController.mCurrentPlayingSec,
                        sessionController.mPlayAttemptCount, mediaFormat);

                // Set before the problems object is handed to the reload listener.
                playbackProblems.setDetailsMessage("Video reload failed");

                final PlaybackSessionController.ReloadErrorListener reloadListener = sessionController.mReloadErrorListener;
                if (reloadListener != null) {
                    reloadListener.onVideoReloadFailed(sessionController.mRpcContext.getAppVersion(), sessionController.mAppData.versionInfo, error, mediaFormat, playbackProblems);
                }
            }
            L.l2("done error handle (error, currentPlayingSec, attempt)", error, sessionController.mCurrentPlayingSec, sessionController.mPlayAttemptCount);

        });
        return false;
    }
}
