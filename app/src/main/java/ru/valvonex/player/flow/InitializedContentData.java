/*
 * Bundles what the player flow has gathered once content is ready to play: output data, origin,
 * related videos, episode navigation, an end-screen candidate, and flags for offline, remote,
 * intro and started state. Every field is final and is set only by the constructor, which also
 * decides the effective playback type. The content, player-video and trailer getters read through
 * the output data and return null or false when it is absent.
 */
package ru.valvonex.player.flow;

import ru.valvonex.constants.GrootConstants;
import ru.valvonex.models.content.GrootContentContext;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.player.model.PlaybackType;
import ru.valvonex.player.model.VideoOutputData;

/**
 * Immutable snapshot passed to OnPlayListener.onInitialize. The constructor is package-private, so
 * only code in ru.valvonex.player.flow builds it.
 */
public class InitializedContentData {
    private final String mCollectionTitle;
    private final EpisodesBlockHolder mEpisodesBlockHolder;
    private final boolean mIsIntroduction;
    private final boolean mIsRemote;
    private final boolean mIsStarted;
    private final GrootConstants.From mGrootPlayerFrom;
    private final GrootContentContext mGrootContentContext;
    private final VideoOutputData mOutputData;
    private final boolean mOffline;
    private final PlaybackType mPlaybackType;
    /**
     * Video offered on the end screen; stored as given with no null check.
     */
    private final Video mNextContentForEndscreen;
    private final Video[] mWatchElseVideos;

    /**
     * Arguments arrive in a different order than the fields are declared, so callers must follow
     * this signature. playbackType must be non-null when the subtitle upgrade applies, because a
     * method is called on it.
     */
    InitializedContentData(VideoOutputData videoOutputData, boolean isStarted, GrootConstants.From grootPlayerFrom, Video[] watchElseVideos,
                           GrootContentContext grootContentContext, boolean isRemote, String collectionTitle, PlaybackType playbackType,
                           EpisodesBlockHolder episodesBlockHolder, Video nextContentForEndscreen, boolean offline, boolean intro) {
        mOutputData = videoOutputData;
        mIsStarted = isStarted;
        mGrootPlayerFrom = grootPlayerFrom;
        mWatchElseVideos = watchElseVideos;
        mGrootContentContext = grootContentContext;
        mIsRemote = isRemote;
        mCollectionTitle = collectionTitle;
        mEpisodesBlockHolder = episodesBlockHolder;
        mNextContentForEndscreen = nextContentForEndscreen;
        mOffline = offline;
        mIsIntroduction = intro;

        // Null output data leaves videoFull null, which skips the upgrade instead of throwing.
        final VideoFull videoFull = videoOutputData == null ? null : videoOutputData.VideoFull;
        // Only offline playback whose full video carries subtitles switches type. With offline
        // true and subtitles non-null, getTypeWithSubtitles is used; online playback keeps the
        // given type even when subtitles exist.
        if (mOffline && (videoFull != null) && (videoFull.subtitles != null)) {
            mPlaybackType = playbackType.getTypeWithSubtitles();
        } else {
            mPlaybackType = playbackType;
        }
    }

    public VideoOutputData getOutputData() {
        return mOutputData;
    }

    public IContent getContent() {
        return mOutputData == null ? null : mOutputData.Content;
    }

    public Video getVideoForPlayer() {
        return mOutputData == null ? null : mOutputData.VideoForPlayer;
    }

    /**
     * False when no output data is held; otherwise the output data decides.
     */
    public boolean isTrailer() {
        return !(mOutputData == null) && mOutputData.isTrailer();
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public GrootConstants.From getGrootPlayerFrom() {
        return mGrootPlayerFrom;
    }

    /**
     * Returns the same array reference passed to the constructor, not a copy.
     */
    public Video[] getWatchElseVideos() {
        return mWatchElseVideos;
    }

    public GrootContentContext getGrootContentContext() {
        return mGrootContentContext;
    }

    public boolean isRemote() {
        return mIsRemote;
    }

    public String getCollectionTitle() {
        return mCollectionTitle;
    }

    public PlaybackType getPlaybackType() {
        return mPlaybackType;
    }

    public EpisodesBlockHolder getEpisodesBlockHolder() {
        return mEpisodesBlockHolder;
    }

    public boolean isOffline() {
        return mOffline;
    }

    public Video getNextContentForEndscreen() {
        return mNextContentForEndscreen;
    }

    public boolean isIntroduction() {
        return mIsIntroduction;
    }
}
