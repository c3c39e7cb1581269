/*
 * Declares the contract for a controller that drives one playback flow: starting content,
 * transport commands such as pause, seek, rewind and fast forward, advertising control, lifecycle
 * and state saving. Callers configure it through setter methods that each hand over one callback
 * or helper object, and the nested interfaces define the shapes of those callbacks. Results reach
 * callers mostly through those callbacks: OnPlayListener.onInitialize receives an
 * InitializedContentData, OnErrorListener reports failures, and ActionsStatisticsListener receives
 * statistics events. The two factory interfaces let the caller supply episode and watch-else
 * providers, with separate online and offline variants.
 */
package ru.valvonex.player.flow;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import org.json.JSONObject;

import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.player.adapter.MediaPlayerProxy;
import ru.valvonex.player.adv.MraidPlayer;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.model.HolderSettingsProvider;
import ru.valvonex.player.model.InitData;
import ru.valvonex.player.model.VideoOutputData;
import ru.valvonex.player.session.PlaybackInfoProvider;
import ru.valvonex.player.session.PlaybackSessionController;
import ru.valvonex.player.session.PlaybackWatcher;
import ru.valvonex.player.settings.ContentSettingsController;
import ru.valvonex.player.timedtext.TimedTextController;

/**
 * O ties setOnPlayListener to the controller's output data type. Through the interfaces it
 * extends, the controller also receives phone-call and remote-device events.
 */
public interface PlaybackFlowController<O extends VideoOutputData> extends VideoPlayerController, PhoneCallStateListener, RemoteDeviceController.OnDeviceEventsListener {

    /**
     * All start-up input arrives as a single InitData object rather than as separate arguments.
     */
    void initContent(InitData initData);

    void restartPlayback(boolean needAppStarted);

    void onConfigurationChanged();

    void stopPlayback();

    void cancelAdvs();

    void skipAdv();

    /**
     * Takes the same int volume that ActionsStatisticsListener.onVolumeChanged carries.
     */
    void onVolumeChanged(final int volume);

    /**
     * Takes content, position and name in the same order as the similarContent, similarPosition
     * and similarRowId arguments of ActionsStatisticsListener.similarPosterClick.
     */
    void onWatchElseClick(final IContent content, final int position, final String name);

    /**
     * The situations array has the same Pair of content and Integer shape as the situations
     * argument of similarBlockSectionImpression.
     */
    void onWatchElseScrolled(final String name, final Pair<IContent, Integer>[] situations);

    void onWatchElseClosed(final String name);

    /**
     * Both introduction button methods take an action string, while the matching
     * ActionsStatisticsListener events have no action argument.
     */
    void onIntroductionButtonClick(final String action);
    void onIntroductionButtonVisible(final String action);

    void handleAdvClick();

    void rewind();

    /**
     * rewind and fastForward each come in three forms: no argument, a step in milliseconds, and a
     * step given as a percent.
     */
    void rewind(int millis);

    void rewindPercent(int percent);

    void fastForward();

    void fastForward(int millis);

    void fastForwardPercent(int percent);

    void pauseAndSuspend();

    void pauseToAdvDialog();

    void resumeAndProceed();

    void resumeFromAdvDialog();

    void onQualitiesSoundsOpen();

    void pause();

    void resume();

    /**
     * Writes into the Bundle it is given; the InstanceStateSaver hooks below take the same Bundle
     * type as their outState argument.
     */
    void saveInstanceState(Bundle bundle);

    /**
     * Takes the Bundle that was filled by an earlier save.
     */
    void restoreInstanceState(Bundle savedInstanceState);

    void reset();

    void initialize();

    void setSurfaceView(SurfaceView surface);

    void setSplashController(PlayerSplashController splashController);

    void setOnSplashListener(PlayerSplashController.OnSplashListener onSplashListener);

    void setLocalization(Localization localization);

    void setSubtitlesFile(SubtitlesFile subtitlesFile);

    void setQuality(ContentQuality contentQuality);

    void setQualitySilent(ContentQuality contentQuality);

    /**
     * The listener type comes from TimedTextController, not from the nested interfaces here.
     */
    void setOnTimedTextListener(TimedTextController.OnTimedTextListener onTimedTextListener);

    void reInitializeFromCurrentPosition();

    void initializeIfNeeded();

    void playOrPause();

    /**
     * seekTo takes a float position, while seekToMs takes an int position in milliseconds.
     */
    void seekTo(float relCurPos);

    void seekToMs(int curPos);

    void onLock();

    void onUnlock();

    void saveOfflineContentWatched();

    void goToCurrentAdvOwner(String owner);

    void setNeedToStartPaused(boolean needToStartPaused);

    void setSuspendedState(boolean suspendedState);

    /**
     * This setter and every other listener setter below return nothing, and the interface declares
     * no getter for any of them, so callers keep their own references.
     */
    void setPlaybackListener(MediaPlayerProxy.PlaybackListener playbackListener);

    void setPlaybackProblemsListener(PlaybackProblemsListener listener);

    void destroy();

    void handleDestroy();

    void setPlayAfterInitialized(boolean playAfterInitialized);

    void onPlay();

    void setPositionListener(VideoPositionListener l);

    void setOnPlayStateChangedListener(PlaybackSessionController.OnPlayStateChangedListener onPlayStateChangedListener);

    void setOnAdvStartListener(PlaybackSessionController.OnAdvStartListener onAdvStartListener);

    void setOnAdvEndedListener(PlaybackSessionController.OnAdvEndedListener onAdvEndedListener);

    void setOnAdvErrorListener(PlaybackSessionController.OnAdvErrorListener onAdvErrorListener);

    void setOnPlaybackStartedListener(PlaybackSessionController.OnPlaybackStartedListener onPlaybackStartedListener);

    void setOnSingleEndBufferingListener(PlaybackSessionController.OnSingleEndBufferingListener listener);

    void setLoaderHandlerListener(PlaybackWatcher.LoaderHandler loaderHandler);

    void setOnRefreshListener(OnRefreshListener onRefreshListener);

    /**
     * The listener's type parameter is this controller's O, so onInitialize implementations are
     * bound to the same output data type.
     */
    void setOnPlayListener(OnPlayListener<O> onPlayListener);

    void setMraidPlayer(MraidPlayer player);

    void setControllerListener(PlaybackSessionController.ControllerListener controllerListener);

    void setActionsStatisticsListener(ActionsStatisticsListener listener);

    void setOnVideoSizeUpdateListener(MediaPlayerProxy.OnVideoSizeUpdateListener listener);

    void setOnBufferingUpdateListener(MediaPlayerProxy.OnBufferingUpdateListener listener);

    /**
     * Takes the nested OnErrorListener, whose methods cover initialization, cast, media player,
     * reload and offline file failures.
     */
    void setOnErrorListener(OnErrorListener onErrorListener);
    void setContentSettingsListener(ContentSettingsListener l);

    /**
     * The only method declared directly on this interface that returns a value.
     */
    boolean canFinishPlayback();

    void setEpisodesProviderFactory(FlowEpisodesProviderFactory episodesProviderFactory);

    void setWatchElseProviderFactory(FlowWatchElseProviderFactory watchElseProviderFactory);

    void resetNeedToReload();
    void setInstanceStateSaver(InstanceStateSaver saver);

    interface VideoPositionListener {
        /**
         * Reports the position in whole seconds, whereas seekToMs takes milliseconds.
         */
        void onNewPositionSec(int curPosSec);
    }

    interface OnRefreshListener {
        /**
         * Unlike the video and advertising callbacks, the title callback gets no session
         * controller or timing values.
         */
        void onTitleRefresh(IContent content, Video video);

        /**
         * Title, main video and advertising each have their own refresh callback. The video and
         * advertising callbacks also receive the session controller.
         */
        void onVideoRefresh(IContent content, PlaybackSessionController sessionController, boolean initialStartFlag, int duration, int position, int percent, PlaybackInfoProvider.PlaybackState playbackState);

        /**
         * The argument order here is position, percent, duration, while onVideoRefresh passes
         * duration, position, percent; swapping them compiles but mixes up the values.
         */
        void onAdvRefresh(IContent content, PlaybackSessionController sessionController, int advPosition, int advPercent, int advDuration);
    }

    interface OnPlayListener<D extends VideoOutputData> {
        /**
         * Receives both the content and the specific video being played.
         */
        void onPlay(IContent content, Video video);

        void beforePlayNext(IContent content);

        /**
         * Receives the InitializedContentData built for the content, including the possibly
         * adjusted playback type.
         */
        void onInitialize(InitializedContentData data);

        /**
         * Takes no arguments, so the listener gets no content to describe what was missing.
         */
        void onNothingToPlay();

        /**
         * Takes no arguments; the content and video are not passed here as they are to onPlay.
         */
        void onPlayRemote();
    }

    /**
     * Hooks that write content, the offline file and the video for the player into an outgoing
     * Bundle.
     */
    interface InstanceStateSaver {

        /**
         * Every hook takes the target Bundle as its first argument and one value to store as its
         * second.
         */
        void saveContent(Bundle outState, IContent content);

        void saveOfflineFile(Bundle outState, OfflineFile offlineFile);

        void saveVideoForPlayer(Bundle outState, Video videoForPlayer);
    }

    /**
     * onMediaPlayerError and onReloadVideoError always receive a non-null error. The versionInfo
     * passed to onReloadVideoError may be null.
     */
    interface OnErrorListener {
        /**
         * Takes two independent flags and no error object, unlike onMediaPlayerError and
         * onReloadVideoError.
         */
        void onError(boolean finish, boolean retryNeeded);

        /**
         * The error code arrives as a JSONObject, with the description as separate text.
         */
        void onVideoInitializingFailed(JSONObject errorCode, String errorDescription);

        void onVideoTrailersUnavailable();

        void onVideoFilesForCastUnavailable();

        /**
         * The offline flag tells the listener whether the failure came from offline playback.
         */
        void onMediaPlayerError(IContent mContent, @NonNull PlayerError error, boolean offline);

        void onCheckContentForCastFailed();

        /**
         * Takes an int locationId ahead of the version info, content and error.
         */
        void onReloadVideoError(int locationId, @Nullable VersionInfo versionInfo, IContent content, @NonNull PlayerError error, boolean offline);

        void onOfflineFileBadFormatError(OfflineFile offlineFile);

        void onShowErrorLocation();
    }

    interface ContentSettingsListener {

        /**
         * Receives the settings controller together with the HolderSettingsProvider.
         */
        void onContentSettings(ContentSettingsController controller, HolderSettingsProvider provider);
    }

    /**
     * The online provider gets the video and the watched seconds. The offline provider gets only
     * the downloaded content.
     */
    interface FlowEpisodesProviderFactory {

        /**
         * The third argument is an int named appVersion.
         */
        EpisodesBlockHolder getEpisodesProvider(IContent currentContent,
                                                Video videoForPlayer,
                                                int appVersion);

        /**
         * Takes only the downloaded content and no video.
         */
        EpisodesBlockHolder getOfflineEpisodesProvider(IContent downloadedContent);
    }

    /**
     * As with episodes, the online provider gets the watched seconds, and the offline one only the
     * downloaded content.
     */
    interface FlowWatchElseProviderFactory {

        /**
         * The second argument is the watched position in seconds.
         */
        WatchElseProvider getWatchElseProvider(IContent currentContent,
                                               int watchedSec);

        /**
         * Like the offline episodes provider, it is built from the downloaded content alone.
         */
        WatchElseProvider getOfflineWatchElseProvider(IContent downloadedContent);
    }
    /**
     * Most events begin with content, video, watchedSec, sectionId, positionInPage and pageId, in
     * that order, and end with the offline flag. New events should keep that order so
     * implementations stay uniform.
     */
    interface ActionsStatisticsListener {
        /**
         * The only launch-time event that carries the array of available qualities.
         */
        void playerLaunched(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, ContentQuality[] contentQualityHolders, boolean offline);
        void playerSplashShow(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, boolean offline);
        void playerContentStarted(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, int currentPosSec, boolean offline);
        void playerPauseClick(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, int currentPosSec, boolean offline);
        void playerPlayClick(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, int currentPosSec, boolean offline);
        /**
         * Positions are floats, and userAction separates user seeks from other timeline changes.
         */
        void playerTimelineChange(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, float fromPosition, float toPosition, boolean userAction, boolean offline);
        /**
         * Quality ids arrive as strings, alongside the full array of available qualities.
         */
        void changeQuality(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, ContentQuality[] availableQualities, String previousQualityId, String newQualityId, boolean offline);
        /**
         * Carries the previous localization id, all localizations, the current id and an origin
         * string, in that order.
         */
        void changeLocalization(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, String old, Localization[] localizations, String currentId, String origin, boolean offline);
        /**
         * Mirrors changeQuality, with subtitle files in place of qualities.
         */
        void changeSubtitles(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, SubtitlesFile[] subtitlesFiles, String previousSubtitlesId, String newSubtitlesId, boolean offline);
        void prerollStarted(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, boolean offline);
        /**
         * midrollNumber counts which midroll started; postrollStarted passes postrollNumber the
         * same way.
         */
        void midrollStarted(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, int midrollNumber, boolean offline);
        void postrollStarted(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, int postrollNumber, boolean offline);
        /**
         * The trailing similar-content arguments describe the poster that was clicked.
         */
        void similarPosterClick(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, IContent similarContent, int similarPosition, String similarRowId, boolean offline);
        void similarBlockSectionImpression(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, String similarRowId, Pair<IContent, Integer>[] situations, boolean offline);
        void cancelSimilarBlock(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, String similarRowId, boolean offline);
        /**
         * sectionPercent is an int passed alongside the common context.
         */
        void sectionImpression(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, int sectionPercent, boolean offline);
        /**
         * The final modifiers on these parameters do not constrain callers or implementations.
         */
        void castButtonSectionImpression(final IContent currentContent, final Video videoForPlayer, final int watchedSec, final String sectionId, final int positionInPage, final String pageId, boolean offline);
        void castButtonClick(final IContent currentContent, final Video videoForPlayer, final int watchedSec, final String sectionId, final int positionInPage, final String pageId, boolean offline);
        /**
         * castConnected and castDisconnected take no offline flag.
         */
        void castConnected(final IContent currentContent, final Video videoForPlayer, final int watchedSec, final String sectionId, final int positionInPage, final String pageId);
        void castDisconnected(final IContent currentContent, final Video videoForPlayer, final int watchedSec, final String sectionId, final int positionInPage, final String pageId);
        /**
         * onVolumeChanged carries no section or page context, only the volume and the offline
         * flag.
         */
        void onVolumeChanged(IContent currentContent, Video videoForPlayer, int watchedSec, int volume, boolean offline);
        /**
         * Lock and unlock events carry the full common context and the offline flag.
         */
        void onLockClick(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, boolean offline);
        void onUnlockClick(IContent currentContent, Video videoForPlayer, int watchedSec, String sectionId, int positionInPage, String pageId, boolean offline);
        /**
         * The introduction button events carry only pageId as page context and have no offline
         * flag.
         */
        void onIntroductionButtonVisible(IContent currentContent, Video videoForPlayer, int watchedSec, String pageId);
        void onIntroductionButtonClick(IContent currentContent, Video videoForPlayer, int watchedSec, String pageId);
        /**
         * onQualitiesSoundsOpen and pageImpression carry no section or page context.
         */
        void onQualitiesSoundsOpen(IContent currentContent, Video videoForPlayer, int watchedSec, boolean offline);
        /**
         * Carries only content, video, watched seconds and the offline flag.
         */
        void pageImpression(IContent currentContent, Video videoForPlayer, int watchedSec, boolean offline);
    }

}
